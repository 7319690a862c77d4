/*
 * Tests the geometry helpers on a rectangle of 0.01° by 0.005° near latitude 52.4° N. It covers
 * distance in metres, area in hectares, conversion between metres and degrees, and the span of a
 * track. It also covers point-in-polygon tests with an inner margin, the sideways shift of a
 * point, and the zoom level that fits a field on a screen. It runs as plain JUnit, with no Android
 * runner.
 */
package dalrozo.agro.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import dalrozo.agro.dao.GpsPoint;
import dalrozo.agro.dao.GpsPointEx;

public class GpsHelperTest {
    private static final double LO0 = 16.960, LA0 = 52.394, LO1 = 16.970, LA1 = 52.399;

    /** The data's "Big field": 0.01° of longitude by 0.005° of latitude, closed. */
    private static ArrayList<GpsPointEx> field() {
        // Five points, the first repeated at the end to close the outline.
        return new ArrayList<GpsPointEx>(Arrays.asList(new GpsPointEx(LO0, LA0, 0, 0), new GpsPointEx(LO1, LA0, 0, 0),
                new GpsPointEx(LO1, LA1, 0, 0), new GpsPointEx(LO0, LA1, 0, 0), new GpsPointEx(LO0, LA0, 0, 0)));
    }

    @Test
    public void areaOfRectangleAndTriangleInHectares() {
        double width = GpsHelper.calculateDistance(new GpsPoint(LO0, LA0), new GpsPoint(LO1, LA0));
        double height = GpsHelper.calculateDistance(new GpsPoint(LO0, LA0), new GpsPoint(LO0, LA1));
        // About 678 m by 556 m is 377,000 m², divided by 10,000 to give 37.7 ha.
        assertEquals(37.7, GpsHelper.getArea(field()), 0.05);
        assertEquals(width * height / 10000, GpsHelper.getArea(field()), 1e-6);

        List<GpsPointEx> triangle = field();
        // Removing the fourth corner leaves a closed right triangle of half the rectangle's area.
        triangle.remove(3);
        assertEquals(width * height / 20000, GpsHelper.getArea(triangle), 1e-6);

        // the same field south of the equator and west of Greenwich
        List<GpsPointEx> mirrored = new ArrayList<GpsPointEx>();
        for (GpsPointEx point : field()) {
            mirrored.add(new GpsPointEx(-point.Lo, -point.La, 0, 0));
        }
        assertEquals(GpsHelper.getArea(field()), GpsHelper.getArea(mirrored), 0.01);
    }

    @Test
    public void distanceAndDegreesInMeters() {
        // 0.001° of latitude comes to about 111.19 m.
        assertEquals(111.19, GpsHelper.calculateDistance(new GpsPoint(LO0, LA0), new GpsPoint(LO0, LA0 + 0.001)), 0.01);
        // metersToDegrees and degreesToMeters must undo each other.
        assertEquals(10, GpsHelper.degreesToMeters(GpsHelper.metersToDegrees(10)), 1e-9);

        // a receiver standing still repeats its fix
        List<GpsPoint> still = new ArrayList<GpsPoint>();
        for (double la : new double[] { 52.00012, 52.00012, 52.00018, 52.00018, 52.0003, 52.0003 }) {
            still.add(new GpsPoint(LO0, la));
        }
        // The ambit must equal the straight distance from the first to the last fix, so the
        // doubled fixes add no length.
        assertEquals(GpsHelper.calculateDistance(still.get(0), still.get(5)), GpsHelper.getAmbit(still), 0.01);
    }

    @Test
    public void pointInPolygonWithAndWithoutInnerMargin() {
        // A 10 m inner margin: points 5 m inside an edge count as in the field with margin 0, but
        // not with this margin.
        double margin = GpsHelper.metersToDegrees(10);
        GpsPointEx center = new GpsPointEx((LO0 + LO1) / 2, (LA0 + LA1) / 2, 0, 0);
        GpsPointEx nearSouthEdge = new GpsPointEx((LO0 + LO1) / 2, LA0 + GpsHelper.metersToDegrees(5), 0, 0);
        GpsPointEx nearWestEdge = new GpsPointEx(LO0 + GpsHelper.metersToDegrees(5), (LA0 + LA1) / 2, 0, 0);
        GpsPointEx outside = new GpsPointEx(LO1 + 0.001, (LA0 + LA1) / 2, 0, 0);

        assertTrue(GpsHelper.pointInPolygon(field(), center, 0));
        assertTrue(GpsHelper.pointInPolygon(field(), center, margin));
        assertTrue(GpsHelper.pointInPolygon(field(), nearSouthEdge, 0));
        assertFalse(GpsHelper.pointInPolygon(field(), nearSouthEdge, margin));
        assertFalse(GpsHelper.pointInPolygon(field(), nearWestEdge, margin));
        assertFalse(GpsHelper.pointInPolygon(field(), outside, 0));
        // 0.001° east is about 68 m outside, which is within the 1000 m limit, so the point is not
        // far from the field.
        assertFalse(GpsHelper.isFarFromField(field(), outside, GpsHelper.metersToDegrees(1000)));
    }

    @Test
    public void moveByMarginShiftsToTheLeftOfTheWay() {
        double margin = GpsHelper.metersToDegrees(2);
        // Moving north by 0.001°, the 2 m shift goes west, which is the left of the way, and is
        // applied to the second point.
        GpsPointEx moved = GpsHelper.moveByMargin(new GpsPointEx(LO0, LA0, 0, 0), new GpsPointEx(LO0, LA0 + 0.001, 0, 0), margin);
        assertEquals(LO0 - margin, moved.Lo, 1e-12);
        assertEquals(LA0 + 0.001, moved.La, 1e-12);
    }

    @Test
    public void zoomLevelIsTheClosestThatFitsTheScreen() {
        assertEquals(2, GpsHelper.getAccurateZoomLevel(field(), 480, 800));
        assertEquals(1, GpsHelper.getAccurateZoomLevel(field(), 1000, 1000));
        // A zero-size screen yields level 0 rather than an error.
        assertEquals(0, GpsHelper.getAccurateZoomLevel(field(), 0, 0));
    }
}
