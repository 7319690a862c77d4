/*
 * Checks the simulated GPS. With debug simulation on, the station screen must receive coordinates
 * near the start of the built-in route. Destroying the screen must end the route thread without
 * leaving stack-trace files. A second test checks that stepping along the route leaves its stored
 * points unchanged.
 */
package dalrozo.agro.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import dalrozo.agro.AgroTestBase;
import dalrozo.agro.R;
import dalrozo.agro.activity.StationActivity;
import dalrozo.agro.logic.data.Settings;

@RunWith(RobolectricTestRunner.class)
public class FakeLocationManagerTest extends AgroTestBase {

    @Test
    public void simulatedGpsFeedsTheRouteToTheStationScreen() throws Exception {
        Activity main = login(LOGIN, PASSWORD).setup().get();
        Settings settings = Settings.getInstance();
        // Only the first argument changes, turning GPS simulation on; the other debug values are
        // passed back unchanged.
        settings.saveDebug(true, settings.getSimulateServomotor(), settings.getServiceUrl(), settings.getMapUrl());

        clickRow(main, string(R.string.button_station));
        ActivityController<Activity> screen = next(main).setup();
        Activity station = screen.get();
        final TextView latitude = station.findViewById(R.id.txtLatitude);
        // The coordinates come from the route thread, so the test waits until the latitude box is
        // filled.
        waitFor(() -> latitude.getText().length() > 0);
        assertEquals(52.397, Double.parseDouble(latitude.getText().toString()), 0.001);
        assertEquals(16.967, Double.parseDouble(((TextView) station.findViewById(R.id.txtLongitude)).getText().toString()), 0.001);

        // Leaving the screen, here without Back, ends the route thread, with no crash that ACRA
        // reports
        Field manager = StationActivity.class.getDeclaredField("fakeLocManager");
        Field route = FakeLocationManager.class.getDeclaredField("thread");
        manager.setAccessible(true);
        route.setAccessible(true);
        Thread thread = (Thread) route.get(manager.get(station));
        station.finish();
        screen.pause().stop().destroy();
        // Destroying the screen clears the manager's thread reference.
        assertNull(route.get(manager.get(station)));
        // Waits up to 5 s; the thread must have ended by then.
        thread.join(5000);
        assertFalse(thread.isAlive());
        assertEquals(0, station.getFilesDir().list((folder, name) -> name.endsWith(".stacktrace")).length);
    }

    @Test
    public void stepsLeaveTheRouteAsItIs() {
        FakeLocationManager fake = new FakeLocationManager(locationManager());
        for (int i = 0; i < 3; i++) {
            // Each call moves one step along the route.
            fake.setNextLocation();
        }
        // After three steps, route[0] must still hold the first point, so stepping reads the route
        // without rewriting it.
        assertEquals(16.967552, fake.route[0].Lo, 0);
        assertEquals(52.397208, fake.route[0].La, 0);
    }
}
