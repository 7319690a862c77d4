/*
 * Covers the main menu: which rows it lists, the toast when drafts are opened before any
 * synchronization, logging out through the back confirmation, and hiding fertilization with a
 * manifest flag. It also covers synchronization in both directions. The synchronization test first
 * downloads farmers and map images. It then adds a station, draws one field and renames another,
 * stops the map service and synchronizes again. It checks what the server received and what is
 * stored locally afterwards. rows() reads every adapter item's text, so the assertions compare
 * whole menus in order.
 */
package dalrozo.agro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.ListView;

import com.google.gson.JsonArray;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import dalrozo.agro.AgroTestBase;
import dalrozo.agro.R;
import dalrozo.agro.dao.Field;
import dalrozo.agro.dao.GpsPoint;
import dalrozo.agro.logic.AListItem;
import dalrozo.agro.logic.data.DataStorage;
import dalrozo.agro.logic.data.Settings;
import dalrozo.agro.model.AgroDatabase;
import dalrozo.agro.model.dao.StationDao;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AgroTestBase {

    /**
     * Collects each row's text from AListItem.getText in adapter order, with the activity as the
     * context.
     */
    private static List<String> rows(Activity main) {
        ListView list = main.findViewById(R.id.lvMain);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            rows.add(((AListItem) list.getAdapter().getItem(i)).getText(main));
        }
        return rows;
    }

    @Test
    public void menuListsTheJobsAndBackAsksToLogOut() throws Exception {
        Activity main = login(LOGIN, PASSWORD).setup().get();
        // With fertilization switched on there are seven rows, in exactly this order.
        assertEquals(Arrays.asList(string(R.string.caption_drafts), string(R.string.caption_maps), string(R.string.caption_fertilization),
                string(R.string.button_synchronization), string(R.string.button_station), string(R.string.button_configuration),
                string(R.string.button_logout)), rows(main));

        clickRow(main, string(R.string.caption_drafts));
        // Drafts are refused until something has been synchronized, and the toast asks for a
        // synchronization first.
        assertEquals(string(R.string.message_no_data_synchronize_first), toast());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Back does not leave at once; it shows a confirmation, and yes() accepts it.
        main.onBackPressed();
        assertEquals(string(R.string.message_sure_to_exit), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        yes();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Confirming clears the logged-in flag and returns to the login screen.
        assertFalse(Settings.getInstance().isLogIn());
        assertTrue(main.isFinishing());
    }

    @Test
    public void fertilizationIsListedOnlyWhenTheManifestSwitchesItOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The Fertilization metadata flag is set to false before the activity is built, because
        // the menu is read during setup.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData.putBoolean("Fertilization", false);
        Activity main = login(LOGIN, PASSWORD).setup().get();
        assertFalse(rows(main).contains(string(R.string.caption_fertilization)));
        // Six rows are the seven of the full menu minus fertilization.
        assertEquals(6, rows(main).size());
    }

    @Test
    public void synchronizeDownloadsFarmersWithMapImages() throws Exception {
        Activity main = login(LOGIN, PASSWORD).setup().get();
        startStandIns(0);
        synchronize(main);

        assertEquals(string(R.string.message_synchronization_successfully), toast());
        // The first download brings two farmers. Field 1 is Big field, with one map image saved
        // under the files directory.
        assertEquals(2, DataStorage.getInstance().getFarmers().size());
        Field field = DataStorage.getInstance().getField(1);
        assertEquals("Big field", field.Name);
        assertEquals(1, field.Images.size());
        assertTrue(new File(main.getFilesDir(), field.Images.get(0)).exists());

        // a station stored by the Station screen, a field drawn here and a renamed one go up
        StationDao station = new StationDao();
        station.setName("Well");
        AgroDatabase.getInstance().add(StationDao.class, station);
        // The drawn field reuses field 2's outline, copied into its own list.
        List<GpsPoint> contour = new ArrayList<GpsPoint>(DataStorage.getInstance().getField(2).Location);
        DataStorage.getInstance().addField(1, new Field(1, contour, "Drawn"));
        DataStorage.getInstance().getField(2).Name = "Wet meadow";
        // Marking field 2 as changed is what sends the rename up; the server copy is checked
        // below.
        DataStorage.getInstance().getField(2).setAsChanged();
        // the old map images go before the new download, even when that fails
        maps.stop();
        synchronize(main);
        // The image from the first download is gone even though the map service is stopped.
        assertFalse(new File(main.getFilesDir(), field.Images.get(0)).exists());

        // The synchronization still reports success, so a failed map download does not fail the
        // whole synchronization.
        assertEquals(string(R.string.message_synchronization_successfully), toast());
        assertEquals("Well", service.getStations(LOGIN).get(0).getAsJsonObject().get("Name").getAsString());
        // The station reached the server, and the local station table is empty afterwards.
        assertEquals(0, AgroDatabase.getInstance().count(StationDao.class));
        JsonArray fields = service.getFarmers(LOGIN).get(0).getAsJsonObject().getAsJsonArray("Fields");
        // The server now holds three fields for the first farmer: the two downloaded ones, with
        // the renamed one second, and the drawn one last with id 4.
        assertEquals(3, fields.size());
        assertEquals("Wet meadow", fields.get(1).getAsJsonObject().get("Name").getAsString());
        assertEquals(4, fields.get(2).getAsJsonObject().get("Id").getAsLong());
        Field drawn = DataStorage.getInstance().getField(4);
        assertEquals("Drawn", drawn.Name);
        // The drawn field is stored locally under its server id 4 and is marked Synchronized.
        assertEquals(Field.SynchroState.Synchronized, drawn.FieldState);
        assertEquals("Wet meadow", DataStorage.getInstance().getField(2).Name);
    }

    @Test
    public void wrongPasswordShowsTheServersReason() throws Exception {
        Activity main = login(LOGIN, "wrong").setup().get();
        startStandIns(0);
        synchronize(main);

        // The toast joins the fault message and the server's reason with a newline.
        assertEquals(string(R.string.message_synchronization_fault) + "\nWrong login or password", toast());
        // A failed login stores no farmers.
        assertEquals(0, DataStorage.getInstance().getFarmers().size());
    }
}
