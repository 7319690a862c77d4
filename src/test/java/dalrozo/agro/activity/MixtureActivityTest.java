/*
 * Builds fertilizer mixtures through the fertilizer list. Saving an empty mixture is refused. A
 * hand-entered item with an opening above 100 % is rejected. A seeder-test item drives the seeder
 * open and closed again. A saved mixture can be reopened from the list and removed. The second
 * test runs the seeder-test screen alone: a wrong percent, leaving in the middle of a test, and an
 * uncalibrated seeder. addItem pauses the mixture controller once the item screen is running, and
 * the caller resumes it after the item screen finishes.
 */
package dalrozo.agro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import java.util.Collection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import dalrozo.agro.AgroTestBase;
import dalrozo.agro.R;
import dalrozo.agro.dao.Mixture;
import dalrozo.agro.dao.MixtureItem;
import dalrozo.agro.logic.data.DataStorage;
import dalrozo.agro.logic.data.Params;
import dalrozo.agro.logic.data.Settings;

@RunWith(RobolectricTestRunner.class)
public class MixtureActivityTest extends AgroTestBase {

    /** Adds an item on the item screen that the mixture screen opened, then returns to it. */
    private static Activity addItem(ActivityController<Activity> mixture, String menu) {
        menu(mixture.get(), menu);
        Activity item = next(mixture.get()).setup().get();
        // Pausing here lets the later mixture.resume() play the mixture screen's return to the
        // foreground.
        mixture.pause();
        return item;
    }

    @Test
    public void mixtureIsMadeFromItemsByHandAndBySeederTestThenDeleted() throws Exception {
        Activity main = synchronizedMain();
        // With calibration 100 to 200, an opening of p percent is expected at seeder position 100
        // + p; for example, 60 % gives 160.
        Settings.getInstance().setSeederCalibration(100, 200);
        Activity menu = open(main, string(R.string.caption_fertilization));
        clickRow(menu, string(R.string.caption_fertilizers));
        ActivityController<Activity> list = next(menu).setup();
        Activity fertilizers = list.get();

        menuItem(string(R.string.button_new));
        ActivityController<Activity> mixture = next(fertilizers).setup();
        menu(mixture.get(), string(R.string.button_save));
        // A mixture with no items cannot be saved.
        assertEquals(string(R.string.message_mixture_wrong_params), toast());

        Activity byHand = addItem(mixture, string(R.string.button_add_manual));
        type(byHand, R.id.etWeight, "100");
        type(byHand, R.id.etOpenPercent, "150");
        byHand.findViewById(R.id.btnSave).performClick();
        assertEquals(string(R.string.message_wrong_params), toast());
        // The refused save left the shared item's opening at 0.
        assertEquals(0, Params.get().MixtureItem.OpenPercent);
        type(byHand, R.id.etOpenPercent, "20");
        byHand.findViewById(R.id.btnSave).performClick();
        assertTrue(byHand.isFinishing());
        mixture.resume();

        // a seeder test: 60 % over 100 m², 0.5 kg collected
        Activity byTest = addItem(mixture, string(R.string.button_add_auto));
        type(byTest, R.id.etOpenPercent, "60");
        type(byTest, R.id.etArea, "100");
        byTest.findViewById(R.id.btnStart).performClick();
        // The first Start opens the seeder to 160, which is 60 % of the 100 to 200 range. The
        // second Start closes it back to 100.
        waitFor(() -> seeder.getPosition() == 160);
        byTest.findViewById(R.id.btnStart).performClick();
        waitFor(() -> seeder.getPosition() == 100);
        type(byTest, R.id.etWeight, "0.5");
        byTest.findViewById(R.id.btnSave).performClick();
        mixture.resume();

        type(mixture.get(), R.id.etMixtureName, "NPK");
        // The value is typed with a decimal comma and stored as 0.5.
        type(mixture.get(), R.id.etMixtureValue, "0,5");
        menu(mixture.get(), string(R.string.button_save));
        assertTrue(mixture.get().isFinishing());
        Mixture saved = DataStorage.getInstance().getMixture(1);
        assertEquals(0.5, saved.Value, 0);
        // The seeder-test item comes first, with 50 as its weight. This matches 0.5 kg collected
        // on 100 m² scaled to a hectare: 0.5 × 10000 / 100 = 50. The hand item follows with its
        // 100.
        assertEquals(50, saved.Items.get(0).Weight, 1e-9);
        assertEquals(60, saved.Items.get(0).OpenPercent);
        assertEquals(100, saved.Items.get(1).Weight, 0);

        // opened from the list, deleted from its menu; the next New starts empty
        list.pause().resume();
        // The list row caption is the name followed by the value with two decimals.
        clickRow(fertilizers, "NPK 0.50");
        ActivityController<Activity> stored = next(fertilizers).setup();
        menu(stored.get(), string(R.string.button_remove));
        assertEquals(string(R.string.message_delete_successful), toast());
        Collection<?> left = DataStorage.getInstance().getMixtures();
        assertEquals(0, left.size());
        ListActivity listScreen = (ListActivity) fertilizers;
        // The New action is run directly through menuItemSelectedEvent with MENU_NEW_ITEM. The
        // fresh screen must show an empty name, not the deleted mixture's name.
        listScreen.menuItemSelectedEvent(listScreen.menu.getMenuItem(listScreen.MENU_NEW_ITEM), false);
        Activity fresh = next(fertilizers).setup().get();
        assertEquals("", ((EditText) fresh.findViewById(R.id.etMixtureName)).getText().toString());
    }

    private static MixtureAutoItemActivity seederTest(ActivityController<MixtureAutoItemActivity> controller, String percent) {
        MixtureAutoItemActivity test = controller.setup().get();
        type(test, R.id.etOpenPercent, percent);
        type(test, R.id.etArea, "100");
        test.findViewById(R.id.btnStart).performClick();
        return test;
    }

    @Test
    public void seederTestRefusesWrongPercentAndClosesTheSeederWhenLeft() throws Exception {
        login(LOGIN, PASSWORD);
        startStandIns(0);
        // No mixture screen runs before these seeder-test screens, so the test gives them an empty
        // item to fill.
        Params.get().MixtureItem = new MixtureItem();
        Settings.getInstance().setSeederCalibration(100, 200);
        seederTest(Robolectric.buildActivity(MixtureAutoItemActivity.class), "150");
        // 150 % is outside 0 to 100 and is refused with the wrong-parameters toast.
        assertEquals(string(R.string.message_wrong_params), toast());

        ActivityController<MixtureAutoItemActivity> left = Robolectric.buildActivity(MixtureAutoItemActivity.class);
        seederTest(left, "60");
        waitFor(() -> seeder.getPosition() == 160);
        left.get().onBackPressed();
        left.pause().stop().destroy();
        // Leaving with back and destroying the screen in the middle of a test returns the seeder
        // to 100, its closed position.
        waitFor(() -> seeder.getPosition() == 100);

        // an uncalibrated seeder ends the test with its message
        Settings.getInstance().setSeederCalibration(0, 0);
        // With a zero calibration, Start closes the screen at once and shows the bad-calibration
        // toast.
        assertTrue(seederTest(Robolectric.buildActivity(MixtureAutoItemActivity.class), "60").isFinishing());
        assertEquals(string(R.string.message_seeder_bad_calibration), toast());
    }
}
