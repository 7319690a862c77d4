/*
 * Exercises field drawing in automatic and manual collection, wasteland drawing inside an existing
 * field, and the logging of provider events. Position fixes are fed through the fix helper, and
 * the drawn points are read from newFieldView.points. Name prompts are answered with answer and
 * confirmations with yes. The tests move a few thousandths of a degree from LO and LA to form
 * rectangles and triangles whose areas are checked.
 */
package dalrozo.agro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.LocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import dalrozo.agro.AgroTestBase;
import dalrozo.agro.R;
import dalrozo.agro.dao.Field;
import dalrozo.agro.logic.GpsHelper;
import dalrozo.agro.logic.data.CustomLogger;
import dalrozo.agro.logic.data.DataStorage;
import dalrozo.agro.logic.data.Settings;

@RunWith(RobolectricTestRunner.class)
public class NewFieldActivityTest extends AgroTestBase {
    /**
     * Base longitude and latitude; every drawn point is an offset from them.
     */
    private static final double LO = 16.985, LA = 52.394;

    @Test
    public void autoModeDrawsAFieldThatIsSavedUnderAUniqueName() throws Exception {
        Activity fields = open(open(synchronizedMain(), string(R.string.caption_drafts)), "Jan Kowalski");
        menuItem(string(R.string.button_new));
        NewFieldActivity screen = (NewFieldActivity) next(fields).setup().get();

        fix(LO, LA);
        // A fix before collection has started adds no point.
        assertEquals(0, screen.newFieldView.points.size());
        // no points are no contour: the name dialog closes without saving, collecting suspended
        menu(screen, string(R.string.button_save));
        answer("Corner");
        assertFalse(screen.isFinishing());
        // The empty save paused collecting, so resume starts it again.
        menu(screen, string(R.string.button_resume));
        fix(LO, LA);
        fix(LO, LA + 0.00001);
        fix(LO + 0.003, LA);
        fix(LO + 0.003, LA + 0.0018);
        fix(LO, LA + 0.0018);
        // Five fixes give four points. The second fix is only 0.00001 degrees of latitude, about 1
        // m, from the first.
        assertEquals(4, screen.newFieldView.points.size());
        menu(screen, string(R.string.button_pause));
        fix(LO - 0.003, LA);
        // While paused, fixes are ignored.
        assertEquals(4, screen.newFieldView.points.size());

        menu(screen, string(R.string.button_save));
        answer("");
        // Both an empty name and "big FIELD" are refused. The second clashes with Big field, so
        // the uniqueness check ignores case.
        assertEquals(string(R.string.message_field_name_should_be_unique), toast());
        menu(screen, string(R.string.button_save));
        answer("big FIELD");
        assertEquals(string(R.string.message_field_name_should_be_unique), toast());
        menu(screen, string(R.string.button_save));
        answer("Corner");
        assertTrue(screen.isFinishing());

        Field field = DataStorage.getInstance().getField(4);
        assertEquals("Corner", field.Name);
        assertEquals(Field.SynchroState.New, field.FieldState);
        // The four drawn points are stored as five locations.
        assertEquals(5, field.Location.size());
        assertEquals(GpsHelper.getArea(field.Location), field.Acreage, 1e-9);
        // 0.003 degrees of longitude at latitude 52.39 is about 204 m, and 0.0018 degrees of
        // latitude is about 200 m. That gives roughly 40,800 m², so about 4.07 ha is expected.
        assertEquals(4.07, field.Acreage, 0.05);
    }

    @Test
    public void manualModeAveragesFixesShiftsByMarginAndRemoves() throws Exception {
        login(LOGIN, PASSWORD);
        // Switches collection to Manual, so points come from averaging fixes between Add and
        // Average.
        Settings.getInstance().setGpsCollectSettings(false, Settings.CollectGpsMode.Manual, 30, 20, 4);
        NewFieldActivity screen = Robolectric.buildActivity(NewFieldActivity.class).setup().get();

        menu(screen, string(R.string.button_add));
        fix(LO, LA);
        fix(LO + 0.0001, LA);
        menu(screen, string(R.string.button_average));
        assertEquals(1, screen.newFieldView.points.size());
        // Averaging LO and LO + 0.0001 gives LO + 0.00005 for the single point.
        assertEquals(LO + 0.00005, screen.newFieldView.points.get(0).Lo, 1e-9);

        // one meter to the left of the way north
        menu(screen, string(R.string.button_margin));
        AlertDialog margin = ShadowAlertDialog.getLatestAlertDialog();
        margin.findViewById(R.id.btnLeft2).performClick();
        margin.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        menu(screen, string(R.string.button_add));
        fix(LO + 0.00005, LA + 0.001);
        menu(screen, string(R.string.button_average));
        assertEquals(2, screen.newFieldView.points.size());
        // Heading north, a 1 m left margin lowers the longitude by metersToDegrees(1).
        assertEquals(LO + 0.00005 - GpsHelper.metersToDegrees(1), screen.newFieldView.points.get(1).Lo, 1e-7);

        menu(screen, string(R.string.button_add));
        fix(LO + 0.001, LA + 0.001);
        menu(screen, string(R.string.button_average));
        assertEquals(3, screen.newFieldView.points.size());
        assertTrue(screen.newFieldView.getArea() > 0);
        // two points left have no area
        menu(screen, string(R.string.button_remove));
        assertEquals(2, screen.newFieldView.points.size());
        // Two points enclose nothing, so the area drops to 0.
        assertEquals(0, screen.newFieldView.getArea(), 0);
        // clearing all points also ends averaging
        menu(screen, string(R.string.button_add));
        pressMenu(screen);
        menuItem(string(R.string.button_remove), true);
        // yes() confirms clearing all points.
        yes();
        assertEquals(0, screen.newFieldView.points.size());
        pressMenu(screen);
        menuItem(string(R.string.button_add));
        // the first point after a reset is taken as it is, with no margin from a deleted point
        fix(LO, LA + 0.002);
        menu(screen, string(R.string.button_average));
        // The point's longitude is exactly LO, so no margin was applied.
        assertEquals(LO, screen.newFieldView.points.get(0).Lo, 1e-9);

        screen.onBackPressed();
        // Back asks before leaving the drawing.
        assertEquals(string(R.string.message_sure_to_finish_drawing), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        yes();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void wastelandInsideAFieldIsStoredAsItsAcreage() throws Exception {
        Activity fields = open(open(synchronizedMain(), string(R.string.caption_drafts)), "Jan Kowalski");
        Activity show = open(fields, "Big field");
        menu(show, string(R.string.button_wasteland));
        NewFieldActivity screen = (NewFieldActivity) next(show).setup().get();
        // The wasteland menu of the field screen opens the drawing screen with a
        // WastelandFieldView.
        assertTrue(screen.newFieldView instanceof dalrozo.agro.view.WastelandFieldView);

        menu(screen, string(R.string.button_start));
        // These three fixes form a right triangle about 204 m by 200 m, which is about 2.04 ha
        // once halved.
        fix(16.962, 52.395);
        fix(16.965, 52.395);
        fix(16.965, 52.3968);
        menu(screen, string(R.string.button_save));

        Field field = DataStorage.getInstance().getField(1);
        assertEquals(2.04, field.WastelandAcreage, 0.05);
        // The confirmation message is label_wasteland formatted with the stored wasteland acreage.
        assertEquals(String.format(string(R.string.label_wasteland), field.WastelandAcreage),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        yes();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void providerEventsAreLogged() throws Exception {
        login(LOGIN, PASSWORD);
        Robolectric.buildActivity(NewFieldActivity.class).setup();
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The looper is idled before the log is read, so the two provider changes are processed
        // first.
        idle(java.time.Duration.ZERO);

        String logs = CustomLogger.getInstance().getLogs();
        // The whole log is the failure message, so a failed check shows what was logged.
        assertTrue(logs, logs.contains("INF NewFieldActivity: ProviderDisabled"));
        assertTrue(logs, logs.contains("INF NewFieldActivity: ProviderEnabled"));
    }
}
