/*
 * Checks that settings written by saveSettings survive a restart of the Settings singleton. It
 * also checks that a password can be changed only after the credential has been saved. restarted()
 * resets the singleton and initialises it again from the application context, as a new process
 * would.
 */
package dalrozo.agro.logic.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dalrozo.agro.AgroTestBase;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AgroTestBase {

    private static Settings restarted() throws Exception {
        restartSettings();
        return Settings.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void storedSettingsAreReadBackAfterARestart() throws Exception {
        Settings settings = Settings.getInstance().init(RuntimeEnvironment.getApplication());
        settings.setNewCredential("farmer", "secret");
        DataStorage.getInstance().init(RuntimeEnvironment.getApplication());
        // Start with app, mode, and three numbers, of which the distance interval (7) and the
        // hectares per sample (3) are checked after the restart.
        settings.setGpsCollectSettings(true, Settings.CollectGpsMode.Manual, 5, 7, 3);
        // IP, close distance, width, position X and Y; a negative Y of -1 must be kept.
        settings.setSeederSettings("10.0.0.2", 4, 12, 1, -1);
        // Calibration minimum and maximum; only the maximum, 190, is checked.
        settings.setSeederCalibration(110, 190);
        // Simulate GPS, simulate servomotor, service URL and map URL.
        settings.saveDebug(true, true, "svc.local:1", "map.local");
        settings.setColor(Settings.ColorType.FieldSample, 0xff123456);
        settings.saveSettings();

        settings = restarted();
        // After the restart no one is logged in, yet the last login name is remembered.
        assertFalse(settings.isLogIn());
        assertEquals("farmer", settings.getLastLogin());
        assertEquals(Settings.CollectGpsMode.Manual, settings.getMode());
        assertTrue(settings.getGpsStartWithApp());
        assertEquals(7, settings.getGpsDistanceInterval());
        assertEquals(3, settings.getGpsHectarsCountPerSample());
        assertEquals("10.0.0.2", settings.getSeederIp());
        assertEquals(12, settings.getSeederWidth());
        assertEquals(-1, settings.getSeederPositionY());
        assertEquals(190, settings.getSeederPositionMax());
        assertTrue(settings.getSimulateServomotor());
        assertEquals("svc.local:1", settings.getServiceUrl());
        assertEquals(0xff123456, settings.getColor(Settings.ColorType.FieldSample));
    }

    @Test
    public void passwordChangesOnlyForTheSynchronizedLogin() throws Exception {
        Settings settings = Settings.getInstance().init(RuntimeEnvironment.getApplication());
        settings.setNewCredential("farmer", "secret");
        // The change is refused until saveCredential has stored the login; after that the new
        // password is what a restart reads.
        assertFalse(settings.changePassword("fresh"));
        settings.saveCredential();
        assertTrue(settings.changePassword("fresh"));
        assertEquals("fresh", restarted().getSavedPassword());
    }
}
