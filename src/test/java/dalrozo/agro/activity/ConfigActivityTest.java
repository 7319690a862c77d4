/*
 * Tests the configuration screen and the settings screens its tabs hold. Each test logs in first,
 * then drives a tab screen as a user does, typing into fields, pressing Back and reading the toast
 * and the Settings singleton. The tab helper builds a fresh configuration screen for each use and
 * starts the activity that the tab's content intent names, so every tab screen in a test is new
 * and reads the current Settings. Refused input is checked by asserting that Settings keep their
 * earlier value after Back, and accepted input by reading the stored values.
 */
package dalrozo.agro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.content.Intent;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import dalrozo.agro.AgroTestBase;
import dalrozo.agro.R;
import dalrozo.agro.logic.data.DataStorage;
import dalrozo.agro.logic.data.Settings;

@RunWith(RobolectricTestRunner.class)
public class ConfigActivityTest extends AgroTestBase {

    /** The screen that the configuration tab with the tag shows. */
    static Activity tab(String tag) {
        // A new configuration screen is built on every call; its tab host holds each settings
        // screen as an intent, not as a running activity.
        TabHost tabs = Robolectric.buildActivity(ConfigActivity.class).setup().get().getTabHost();
        Intent content = shadowOf(shadowOf(tabs).getSpecByTag(tag)).getContentAsIntent();
        // next turns the content intent into a controller for the class that the intent names, and
        // setup creates, starts and resumes it.
        return next(content).setup().get();
    }

    @Test
    public void tabsOpenTheirSettings() throws Exception {
        // Only the login's effect on the app's state is needed; the main menu controller it
        // returns is never created.
        login(LOGIN, PASSWORD);
        TabHost tabs = Robolectric.buildActivity(ConfigActivity.class).setup().get().getTabHost();
        // The tags, captions and screen classes are three arrays matched by index: the tab with
        // tags[i] must show captions[i] and open screens[i]. The Debug caption is a literal, not a
        // string resource.
        String[] tags = { "config_gps", "config_seeder", "config_calibration", "config_debug", "config_colors", "config_info", "config_user" };
        String[] captions = { string(R.string.caption_gps), string(R.string.caption_seeder), string(R.string.caption_calibration),
                "Debug", string(R.string.caption_colors), string(R.string.caption_info), string(R.string.caption_user) };
        Class<?>[] screens = { ConfigGpsActivity.class, ConfigSeederActivity.class, ConfigCalibrationActivity.class,
                ConfigDebugActivity.class, ConfigColorsActivity.class, ConfigInfoActivity.class, ConfigUserActivity.class };
        for (int i = 0; i < tags.length; i++) {
            TabHost.TabSpec spec = shadowOf(tabs).getSpecByTag(tags[i]);
            assertEquals(captions[i], shadowOf(spec).getIndicatorLabel());
            assertEquals(screens[i].getName(), shadowOf(spec).getContentAsIntent().getComponent().getClassName());
        }

        TextView caption = tab("config_info").findViewById(R.id.tvApplication);
        // The info tab shows the application name with its version in brackets.
        assertEquals("Agro (1.0)", caption.getText().toString());
    }

    @Test
    public void gpsSettingsAreCheckedAndSavedOnBack() throws Exception {
        login(LOGIN, PASSWORD);
        Activity gps = tab("config_gps");
        assertTrue(((RadioButton) gps.findViewById(R.id.rbAuto)).isChecked());
        ((RadioButton) gps.findViewById(R.id.rbManual)).setChecked(true);
        // With Manual checked the seconds field is disabled, yet the test still types into it,
        // since setText does not depend on the enabled state.
        assertFalse(gps.findViewById(R.id.etSecondsCount).isEnabled());
        type(gps, R.id.etSecondsCount, "10");
        type(gps, R.id.etSamplesDistance, "11");
        gps.onBackPressed();
        // A samples value of 11 is refused with its own message, and the mode still reads Auto, so
        // a refused Back stores none of the fields, the mode included.
        assertEquals(string(R.string.message_settings_samples_count_wrong), toast());
        assertEquals(Settings.CollectGpsMode.Auto, Settings.getInstance().getMode());

        // a cleared field is a wrong value too
        gps = tab("config_gps");
        ((RadioButton) gps.findViewById(R.id.rbManual)).setChecked(true);
        // A cleared field gives the general wrong-parameters message rather than a range message.
        type(gps, R.id.etSecondsCount, "");
        gps.onBackPressed();
        assertEquals(string(R.string.message_wrong_params), toast());
        assertEquals(Settings.CollectGpsMode.Auto, Settings.getInstance().getMode());

        // a rotation keeps what was typed, even when it is out of range
        ActivityController<ConfigGpsActivity> rotated = Robolectric.buildActivity(ConfigGpsActivity.class).setup();
        type(rotated.get(), R.id.etSamplesDistance, "11");
        // recreate destroys and rebuilds the screen as a rotation does; the typed 11 comes back
        // from the saved instance state, since nothing was stored in Settings.
        rotated.recreate();
        assertEquals("11", ((EditText) rotated.get().findViewById(R.id.etSamplesDistance)).getText().toString());

        gps = tab("config_gps");
        ((RadioButton) gps.findViewById(R.id.rbManual)).setChecked(true);
        type(gps, R.id.etSecondsCount, "10");
        type(gps, R.id.etSamplesDistance, "6");
        // 10 seconds and a samples value of 6 pass the checks together, so Back stores the mode
        // and both numbers.
        gps.onBackPressed();
        assertEquals(Settings.CollectGpsMode.Manual, Settings.getInstance().getMode());
        assertEquals(10, Settings.getInstance().getGpsTimeInterval());
        assertEquals(6, Settings.getInstance().getGpsHectarsCountPerSample());
    }

    @Test
    public void seederSettingsAreCheckedAndANewWidthRescalesMixtures() throws Exception {
        login(LOGIN, PASSWORD);
        // Stores mixture 1, whose first item's weight is read at the end to see the effect of the
        // new width.
        ServomotorActivityTest.storeMixture();
        // Each row is IP, close distance and width, and each breaks one rule: an IP part above
        // 255, a distance of 11, a width of 0 and an empty width. messages holds the expected
        // toast for the row at the same index.
        String[][] wrong = { { "300.1.1.1", "3", "10" }, { "10.0.0.2", "11", "10" }, { "10.0.0.2", "3", "0" }, { "10.0.0.2", "3", "" } };
        int[] messages = { R.string.message_settings_seeder_ip_wrong, R.string.message_settings_close_seeder_distance_wrong,
                R.string.message_settings_seeder_width_wrong, R.string.message_wrong_params };
        for (int i = 0; i < wrong.length; i++) {
            Activity seeder = tab("config_seeder");
            type(seeder, R.id.etSeederIp, wrong[i][0]);
            type(seeder, R.id.etSeederCloseDistance, wrong[i][1]);
            type(seeder, R.id.etSeederWidth, wrong[i][2]);
            seeder.onBackPressed();
            assertEquals(string(messages[i]), toast());
            // The width stays at 10, its value before any save in this test, so none of the
            // refused screens stored anything.
            assertEquals(10, Settings.getInstance().getSeederWidth());
        }

        Activity seeder = tab("config_seeder");
        type(seeder, R.id.etSeederIp, "10.0.0.2");
        type(seeder, R.id.etSeederWidth, "20");
        // A negative X position is accepted and stored as it is.
        type(seeder, R.id.etSeederPosition_x, "-2");
        seeder.onBackPressed();
        assertEquals("10.0.0.2", Settings.getInstance().getSeederIp());
        assertEquals(-2, Settings.getInstance().getSeederPositionX());
        // Doubling the width from 10 to 20 leaves the first item of mixture 1 with a weight of 50.
        assertEquals(50, DataStorage.getInstance().getMixture(1).Items.get(0).Weight, 1e-9);
    }

    @Test
    public void debugSettingsResetAndDataFile() throws Exception {
        // Logs in, starts the test servers and synchronizes, unlike the other tests here, which
        // only log in.
        synchronizedMain();
        Activity debug = tab("config_debug");
        ((CheckBox) debug.findViewById(R.id.cbSimulateGps)).setChecked(true);
        type(debug, R.id.etMapUrl, "maps.local");
        // Back stores the checked box and the typed map address.
        debug.onBackPressed();
        assertTrue(Settings.getInstance().getSimulateGps());
        assertEquals("maps.local", Settings.getInstance().getMapUrl());

        debug = tab("config_debug");
        debug.findViewById(R.id.resetServiceUrlButton).performClick();
        assertEquals("api.fieldservice.example:8001", ((EditText) debug.findViewById(R.id.etServiceUrl)).getText().toString());
        // The reset button stores at once, without Back, and sets the map address back as well,
        // replacing the maps.local saved above; the service field shows the default address with
        // its port.
        assertEquals("api.fieldservice.example", Settings.getInstance().getMapUrl());

        debug.findViewById(R.id.saveDataButton).performClick();
        // The copy goes to external storage under the login's name with an underscore in front;
        // the toast names its absolute path.
        File saved = new File(Environment.getExternalStorageDirectory(), "_farmer.xml");
        assertEquals("Stoworzono plik: " + saved.getAbsolutePath(), toast());
        // The lengths of the copy and of the login's file in the app's files directory must be
        // equal.
        assertEquals(new File(debug.getFilesDir(), "farmer.xml").length(), saved.length());
    }

    @Test
    public void colourPickedForARowIsStored() throws Exception {
        login(LOGIN, PASSWORD);
        Activity colors = tab("config_colors");
        // The colour button is found inside the row whose label is the field-border caption.
        View button = row(colors, string(R.string.label_color_field_border)).findViewById(R.id.btColor);
        button.performClick();
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // The picker's view holds the seek bars as children 1 to 3; the Color.rgb(10, 20, 30)
        // check at the end shows that they set red, green and blue in that order.
        ViewGroup parts = (ViewGroup) shadowOf(picker).getView();
        ((SeekBar) parts.getChildAt(1)).setProgress(10);
        ((SeekBar) parts.getChildAt(2)).setProgress(20);
        ((SeekBar) parts.getChildAt(3)).setProgress(30);
        // The positive button takes the colour; idle then runs whatever was posted to the main
        // looper.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(Duration.ZERO);
        // the same button again opens the picker at the stored colour
        button.performClick();
        // Child 2, the green bar, opens at 20, the value stored by the first pick.
        assertEquals(20, ((SeekBar) ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(2)).getProgress());
        colors.onBackPressed();

        // Dropping the Settings singleton makes init read the colour back from the stored
        // preferences, so the colour must survive a restart.
        restartSettings();
        assertEquals(Color.rgb(10, 20, 30), Settings.getInstance().init(colors).getColor(Settings.ColorType.FieldBorder));
    }

    @Test
    public void userChangesThePasswordOfTheSynchronizedLogin() throws Exception {
        synchronizedMain();
        Activity user = tab("config_user");
        // Both fields are still empty, so this first click is refused before any password is
        // compared.
        user.findViewById(R.id.btnSavePassword).performClick();
        assertEquals(string(R.string.message_passwords_cant_be_empty), toast());
        type(user, R.id.txtPassword, "wrong");
        type(user, R.id.txtNewPassword, "fresh");
        user.findViewById(R.id.btnSavePassword).performClick();
        // A wrong current password is refused; the new password typed stays in its field for the
        // next attempt.
        assertEquals(string(R.string.message_bad_password), toast());
        type(user, R.id.txtPassword, PASSWORD);
        user.findViewById(R.id.btnSavePassword).performClick();
        // With the right current password the new one is taken, and both the active password and
        // the saved one read fresh.
        assertEquals(string(R.string.message_settings_saved), toast());
        assertEquals("fresh", Settings.getInstance().getPassword());
        assertEquals("fresh", Settings.getInstance().getSavedPassword());
    }
}
