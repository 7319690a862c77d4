package dalrozo.agro.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import dalrozo.agro.AgroTestBase;
import dalrozo.agro.R;
import dalrozo.agro.ShadowTestProviders;
import dalrozo.agro.activity.StationActivity;
import dalrozo.agro.logic.data.Settings;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowTestProviders.class)
public class FakeLocationManagerTest extends AgroTestBase {

    @Test
    public void simulatedGpsFeedsTheRouteToTheStationScreen() throws Exception {
        Activity main = login(LOGIN, PASSWORD).setup().get();
        Settings settings = Settings.getInstance();
        settings.saveDebug(true, settings.getSimulateServomotor(), settings.getServiceUrl(), settings.getMapUrl());

        Activity station = open(main, string(R.string.button_station));
        final TextView latitude = station.findViewById(R.id.txtLatitude);
        waitFor(() -> latitude.getText().length() > 0);
        assertEquals(52.397, Double.parseDouble(latitude.getText().toString()), 0.001);
        assertEquals(16.967, Double.parseDouble(((TextView) station.findViewById(R.id.txtLongitude)).getText().toString()), 0.001);

        // Back stops the route with Thread.stop: Android refuses it with an exception that the
        // app catches, the JVM kills the thread with ThreadDeath, which is no crash of the app's.
        Field manager = StationActivity.class.getDeclaredField("fakeLocManager");
        Field route = FakeLocationManager.class.getDeclaredField("thread");
        manager.setAccessible(true);
        route.setAccessible(true);
        ((Thread) route.get(manager.get(station))).setUncaughtExceptionHandler((thread, death) -> { });
        station.onBackPressed();
        assertNull(route.get(manager.get(station)));
    }
}
