/*
 * Tests the fertilization screen. After a full login and synchronization, the helper sets the
 * seeder calibration, stores a mixture and walks the screens down to a fertilization. The tests
 * then send GPS positions and wait for the test seeder device to reach the expected position,
 * which is the calibrated minimum plus the dose's percent of the span up to the maximum; the
 * minimum means closed. Further tests check the warning for a calibration with a maximum of zero
 * and that the field map's bitmap is coloured in five by five blocks.
 */
package dalrozo.agro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dalrozo.agro.AgroTestBase;
import dalrozo.agro.R;
import dalrozo.agro.logic.data.Settings;
import dalrozo.agro.view.FertilizerView;

@RunWith(RobolectricTestRunner.class)
public class FertilizationActivityTest extends AgroTestBase {

    /** Fertilization -> Farmers -> field -> fertilization -> mixture -> clean ingredient: Yes. */
    private Activity openFertilization(int seederMax) throws Exception {
        Activity main = synchronizedMain();
        // The minimum is 100 and the maximum is the argument, so with 200 each percent of opening
        // is one position step above 100.
        Settings.getInstance().setSeederCalibration(100, seederMax);
        ServomotorActivityTest.storeMixture();
        Activity farmers = open(open(main, string(R.string.caption_fertilization)), string(R.string.caption_farmers));
        // Each open clicks the row with that text and sets up the screen it starts: the farmer,
        // the field, then the fertilization.
        Activity mixtures = open(open(open(farmers, "Jan Kowalski"), "Big field"), "Nitrogen [N] 150.00");
        clickRow(mixtures, "NPK 1.00");
        yes();
        // Confirming the question starts the fertilization screen, which is created and returned.
        return next(mixtures).setup().get();
    }

    @Test
    public void seederOpeningFollowsTheDoseInsideTheField() throws Exception {
        final Activity screen = openFertilization(200);
        // No Menu key press comes first: menuItem looks for Start in the latest popup window.
        menuItem(string(R.string.button_start));

        // on the middle sample, 160 kg/ha: 38 % between 100 kg/ha at 20 % and 300 at 80 %
        fix(16.965, 52.3965);
        // 160 lies 60 above 100 in a dose span of 200, and 60/200 of the 60-point span from 20 %
        // adds 18, giving 38 %.
        assertEquals("160.00 kg/ha (38%)", ((TextView) screen.findViewById(R.id.labInfo)).getText().toString());
        // With minimum 100 and maximum 200, 38 % gives 100 + 38 = 138.
        waitFor(() -> seeder.getPosition() == 138);
        // on the sample of 200 kg/ha: 50 %; smaller changes than 5 % are not sent
        fix(16.9675, 52.39775);
        // 50 % gives 100 + 50 = 150; the move of 12 from 138 is above the threshold, so it is
        // sent.
        waitFor(() -> seeder.getPosition() == 150);
        String counter = ((TextView) screen.findViewById(R.id.labCounter)).getText().toString();
        // The counter must show a value starting with a non-zero digit over a total of 5658 with
        // decimals.
        assertTrue(counter, counter.matches("[1-9][0-9.]* / 5658\\.[0-9]+"));

        // 5 m inside the edge is in the margin: closed
        fix(16.965, 52.394 + 0.000045);
        // Position 100 is the calibrated minimum, the seeder closed.
        waitFor(() -> seeder.getPosition() == 100);
        // Back on the middle sample, the seeder opens again to 138.
        fix(16.965, 52.3965);
        waitFor(() -> seeder.getPosition() == 138);

        // a pause closes the seeder; started again, the next fix opens it
        menu(screen, string(R.string.button_pause));
        waitFor(() -> seeder.getPosition() == 100);
        menu(screen, string(R.string.button_start));
        // A latitude slightly off the earlier middle point, still on the 160 kg/ha sample, so 138
        // is expected again.
        fix(16.965, 52.39651);
        waitFor(() -> seeder.getPosition() == 138);

        // Leaving the screen closes the seeder to 100 and finishes the activity.
        screen.onBackPressed();
        waitFor(() -> seeder.getPosition() == 100);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void uncalibratedSeederIsReported() throws Exception {
        // With a calibration of 100 to 0, opening the screen shows the bad-calibration toast.
        openFertilization(0);
        assertEquals(string(R.string.message_seeder_bad_calibration), toast());
    }

    @Test
    public void fieldMapIsColouredInWholeBlocks() throws Exception {
        FertilizationActivity screen = (FertilizationActivity) openFertilization(200);
        // The focus change is called by hand before the private bitmap field is read by
        // reflection.
        screen.fertilizerView.onWindowFocusChanged(true);
        java.lang.reflect.Field field = FertilizerView.class.getDeclaredField("bitmap");
        field.setAccessible(true);
        Bitmap bitmap = (Bitmap) field.get(screen.fertilizerView);
        // the middle of the field: a sampled pixel colours its block of five by five
        int x = bitmap.getWidth() / 10 * 5, y = bitmap.getHeight() / 10 * 5;
        assertNotEquals(Color.BLACK, bitmap.getPixel(x, y));
        for (int i = 0; i < 25; i++) {
            // i % 5 steps x over 0 to 4 and i / 5 steps y over 0 to 4, so the loop covers the 25
            // pixels of the block.
            assertEquals(bitmap.getPixel(x, y), bitmap.getPixel(x + i % 5, y + i / 5));
        }
    }
}
