/*
 * Opens map -5000 for Big field from the maps list. It checks that the chosen image file exists
 * and is named with the field id and the row caption, and that the field outline has five points.
 * It then checks that a position fix recenters the view and moves the image rectangle.
 */
package dalrozo.agro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.RectF;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dalrozo.agro.AgroTestBase;
import dalrozo.agro.R;
import dalrozo.agro.logic.data.Params;
import dalrozo.agro.view.MapView;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest extends AgroTestBase {

    @Test
    public void chosenMapIsShownOverTheFieldFollowingThePosition() throws Exception {
        Activity maps = open(open(open(synchronizedMain(), string(R.string.caption_maps)), "Jan Kowalski"), "Big field");
        assertEquals(string(R.string.caption_maps), maps.getTitle());
        MapActivity screen = (MapActivity) open(maps, "-5000");

        assertTrue(new File(screen.getFilesDir(), Params.get().MapPath).exists());
        // The expected name contains field id 1 and the chosen row caption -5000.
        assertEquals("1_map-5000.png", Params.get().MapPath);
        assertEquals(5, screen.mapView.points.size());
        // The rectangle is private to MapView, so reflection reads its left edge before the fix
        // and again after it.
        java.lang.reflect.Field image = MapView.class.getDeclaredField("rect");
        image.setAccessible(true);
        float left = ((RectF) image.get(screen.mapView)).left;
        fix(16.9612, 52.3951);
        assertEquals(16.9612, screen.mapView.center.Lo, 1e-9);
        // The center takes the fix exactly, to within 1e-9 degrees.
        assertEquals(52.3951, screen.mapView.center.La, 1e-9);
        // the image moves with the position
        assertNotEquals(left, ((RectF) image.get(screen.mapView)).left, 1);
    }
}
