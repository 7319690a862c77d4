/*
 * Checks that the running location service turns a run of location fixes into one uploaded
 * station, then stops listening once twelve seconds have passed. The assertions expect a repeated
 * fix to count once, the station's position to be its first point, and the points to keep their
 * order.
 */
package dalrozo.agro.logic.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dalrozo.agro.AgroTestBase;

@RunWith(RobolectricTestRunner.class)
public class ServiceLocationTest extends AgroTestBase {

    @Test
    public void uploadsEachBatchOfFixesAsAStationForTwelveSeconds() throws Exception {
        login(LOGIN, PASSWORD);
        startStandIns(0);
        Robolectric.buildService(ServiceLocation.class).create().startCommand(0, 1);

        // There are eleven longitudes 0.0001 apart, each sent twice. The assertions below expect
        // these 22 fixes to become 11 points.
        for (int i = 0; i < 11; i++) {
            fix(16.96 + i * 0.0001, 52.396);
            fix(16.96 + i * 0.0001, 52.396);
        }
        waitFor(() -> service.getStations(LOGIN).size() == 1);
        JsonObject station = service.getStations(LOGIN).get(0).getAsJsonObject();
        JsonArray points = station.getAsJsonArray("Points");
        assertEquals(11, points.size());
        assertEquals(16.96, station.getAsJsonObject("Position").get("Lo").getAsDouble(), 1e-9);
        // The last point is the eleventh longitude: 16.96 + 10 × 0.0001 = 16.961.
        assertEquals(16.961, points.get(10).getAsJsonObject().get("Lo").getAsDouble(), 1e-9);

        idle(Duration.ofSeconds(12));
        // the timer ends the collecting: the service stops listening
        waitFor(() -> shadowOf(locationManager()).getLocationUpdateListeners().isEmpty());
    }
}
