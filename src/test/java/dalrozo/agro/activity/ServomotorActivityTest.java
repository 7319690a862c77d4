/*
 * Drives the seeder control screen. Start reads the seeder's opening. Holding the increase button
 * raises the opening and sends the new position. Choosing a stored mixture turns the opening into
 * a rate in kg/ha, and destroying the screen cancels its timer. The second test uses a calibration
 * of 100 to 0: Start then shows a calibration problem, resets the minimum to 0 and closes.
 */
package dalrozo.agro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import dalrozo.agro.AgroTestBase;
import dalrozo.agro.R;
import dalrozo.agro.dao.Mixture;
import dalrozo.agro.dao.MixtureItem;
import dalrozo.agro.logic.data.DataStorage;
import dalrozo.agro.logic.data.Settings;

@RunWith(RobolectricTestRunner.class)
public class ServomotorActivityTest extends AgroTestBase {

    /**
     * Saves mixture "NPK" with value 1 and two items, 100 kg at 20 % and 300 kg at 80 %. The rate
     * in the first test is read between these items.
     */
    static void storeMixture() {
        Mixture mixture = new Mixture();
        mixture.Name = "NPK";
        mixture.Value = 1;
        for (int[] item : new int[][] { { 100, 20 }, { 300, 80 } }) {
            MixtureItem mixtureItem = new MixtureItem();
            mixtureItem.Weight = item[0];
            mixtureItem.OpenPercent = item[1];
            mixture.Items.add(mixtureItem);
        }
        DataStorage.getInstance().saveMixture(mixture);
    }

    private static String shown(Activity screen) {
        return ((TextView) screen.findViewById(R.id.tvSeederPosition)).getText().toString();
    }

    @Test
    public void startReadsTheOpeningAndHoldingPlusSendsANewOne() throws Exception {
        // With calibration 100 to 200, position 150 shows as 50 %: (150 - 100) / (200 - 100).
        Activity menu = open(synchronizedMain(150), string(R.string.caption_fertilization));
        Settings.getInstance().setSeederCalibration(100, 200);
        storeMixture();
        clickRow(menu, string(R.string.caption_seeder));
        ActivityController<Activity> controller = next(menu).setup();
        final Activity screen = controller.get();

        screen.findViewById(R.id.btnStart).performClick();
        waitFor(() -> "50 %".equals(shown(screen)));
        long now = SystemClock.uptimeMillis();
        screen.findViewById(R.id.btnIncreasePosition).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // The button is held down until the shown percent changes, then released.
        waitFor(() -> !"50 %".equals(shown(screen)));
        screen.findViewById(R.id.btnIncreasePosition).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        final int percent = Integer.parseInt(shown(screen).replace(" %", ""));
        assertTrue(percent > 50);
        // With a range width of 100, the position sent equals 100 + percent; for example, 55 %
        // gives 155.
        waitFor(() -> seeder.getPosition() == 100 + percent);

        screen.findViewById(R.id.btnChooseFertilizer).performClick();
        Activity mixtures = next(screen).setup().get();
        clickRow(mixtures, "NPK 1.00");
        assertTrue(mixtures.isFinishing());
        controller.pause().resume();
        // The rate is interpolated between (20 %, 100 kg) and (80 %, 300 kg), a slope of 200 / 60
        // kg per percent. For example, 55 % gives 100 + 3.333 × 35 ≈ 216.67 kg/ha.
        assertEquals(String.format("%.2f kg/ha", 100 + 200.0 / 60 * (percent - 20)), shown(screen));
        assertEquals("NPK 1.00", ((TextView) screen.findViewById(R.id.tvChoosenFertilizer)).getText().toString());

        controller.pause().stop().destroy();
        // After destroy, the screen's timer must be cancelled.
        assertCancelled(((ServomotorActivity) screen).timer);
    }

    @Test
    public void uncalibratedSeederResetsTheCalibration() throws Exception {
        Activity menu = open(synchronizedMain(), string(R.string.caption_fertilization));
        Settings.getInstance().setSeederCalibration(100, 0);
        Activity screen = open(menu, string(R.string.caption_seeder));
        screen.findViewById(R.id.btnStart).performClick();

        assertEquals(string(R.string.message_seeder_calibration_problem), toast());
        // The failed calibration resets the stored minimum to 0.
        assertEquals(0, Settings.getInstance().getSeederPositionMin());
        assertTrue(screen.isFinishing());
    }
}
