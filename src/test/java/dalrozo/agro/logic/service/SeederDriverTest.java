/*
 * Tests the driver that sets the seeder's opening through a servomotor. Percentages become
 * positions between the calibrated minimum and maximum and are sent to the seeder endpoint in
 * Settings. Reads come back as messages to a Handler on the main looper. The tests also cover
 * refusals for bad percentages, the wrong mode and missing calibration, and check that a simulated
 * servomotor reports the percent it last received.
 */
package dalrozo.agro.logic.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dalrozo.agro.AgroTestBase;
import dalrozo.agro.logic.SeederException;
import dalrozo.agro.logic.data.Settings;

@RunWith(RobolectricTestRunner.class)
public class SeederDriverTest extends AgroTestBase {
    private final List<Message> answers = new ArrayList<Message>();
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // The message is copied with Message.obtain because the looper recycles the original
            // once handleMessage returns.
            answers.add(Message.obtain(msg));
        }
    };

    @Before
    public void calibrated() throws Exception {
        // With calibration 100 to 200, 0 % is position 100, 50 % is 150 and 100 % is 200.
        Settings.getInstance().init(RuntimeEnvironment.getApplication()).setSeederCalibration(100, 200);
    }

    /**
     * A call that returns normally fails the test; otherwise the cause must be a SeederException
     * of the given type.
     */
    private static void refused(SeederException.ErrorType type, Runnable call) {
        try {
            call.run();
            fail("not refused");
        } catch (RuntimeException ex) {
            assertEquals(type, ((SeederException) ex.getCause()).getErrorType());
        }
    }

    private interface Call {
        void run() throws Exception;
    }

    /**
     * Wraps checked exceptions in a RuntimeException, so refused finds the SeederException as the
     * cause.
     */
    private static Runnable call(Call call) {
        return () -> {
            try {
                call.run();
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        };
    }

    @Test
    public void percentIsSentAsPositionBetweenMinAndMax() throws Exception {
        startStandIns(0);
        SeederDriver driver = new SeederDriver(handler, false);
        driver.setOpenPercent(50);
        waitFor(() -> seeder.getPosition() == 150);
        driver.setOpenPercent(100);
        waitFor(() -> seeder.getPosition() == 200);
        driver.setOpenPercent(0);
        waitFor(() -> seeder.getPosition() == 100);

        driver.getOpenPercent(7);
        waitFor(() -> answers.size() == 1);
        // The request code 7 comes back as what, with the raw position 100 in arg1 and its
        // percent, 0, in arg2.
        assertEquals(7, answers.get(0).what);
        assertEquals(100, answers.get(0).arg1);
        assertEquals(0, answers.get(0).arg2);
    }

    @Test
    public void positionOutsideTheCalibrationIsAnError() throws Exception {
        // 250 lies above the calibrated maximum of 200, and the read answers with what 0 instead
        // of the request code.
        startStandIns(250);
        new SeederDriver(handler, false).getOpenPercent(7);
        waitFor(() -> answers.size() == 1);
        assertEquals(0, answers.get(0).what);
    }

    @Test
    public void firstCloseIsSentAndAReplyWithoutPositionIsAFailure() throws Exception {
        startStandIns(180);
        new SeederDriver(handler, false).setOpenPercent(0);
        // Closing to 0 % is sent even though the driver has sent nothing before, moving the seeder
        // from 180 to 100.
        waitFor(() -> seeder.getPosition() == 100);

        // the map server answers, but with no position
        Settings settings = Settings.getInstance();
        settings.setSeederSettings("127.0.0.1:" + maps.getPort(), settings.getSeederCloseDistance(),
                settings.getSeederWidth(), settings.getSeederPositionX(), settings.getSeederPositionY());
        new SeederDriver(handler, false).getOpenPercent(7);
        waitFor(() -> answers.size() == 1);
        // A reply without a position also comes back as what 0.
        assertEquals(0, answers.get(0).what);
    }

    @Test
    public void refusals() {
        SeederDriver driver = new SeederDriver(handler, false);
        // Percentages must lie from 0 to 100; position calls need the calibration mode (second
        // constructor argument true), while percent calls need it false.
        refused(SeederException.ErrorType.BadPercent, call(() -> driver.setOpenPercent(101)));
        refused(SeederException.ErrorType.BadPercent, call(() -> driver.setOpenPercent(-1)));
        refused(SeederException.ErrorType.BadMode, call(() -> driver.setPosition(10)));
        refused(SeederException.ErrorType.BadMode, call(() -> driver.getPosition(1)));
        SeederDriver calibrating = new SeederDriver(handler, true);
        refused(SeederException.ErrorType.BadMode, call(() -> calibrating.setOpenPercent(10)));
        refused(SeederException.ErrorType.BadMode, call(() -> calibrating.getOpenPercent(1)));

        // A minimum and maximum of 0 count as uncalibrated, so both setting and reading the
        // percent are refused.
        Settings.getInstance().setSeederCalibration(0, 0);
        SeederDriver uncalibrated = new SeederDriver(handler, false);
        refused(SeederException.ErrorType.Uncalibrated, call(() -> uncalibrated.setOpenPercent(10)));
        refused(SeederException.ErrorType.Uncalibrated, call(() -> uncalibrated.getOpenPercent(1)));
    }

    @Test
    public void simulatedServomotorReportsThePercentItHolds() throws Exception {
        Settings settings = Settings.getInstance();
        // Turns on only the servomotor simulation and keeps the other debug values.
        settings.saveDebug(settings.getSimulateGps(), true, settings.getServiceUrl(), settings.getMapUrl());
        SeederDriver driver = new SeederDriver(handler, false);
        driver.setOpenPercent(40);
        driver.getOpenPercent(7);
        waitFor(() -> answers.size() == 1);
        // arg2 holds the 40 % just set, although startStandIns is not called in this test.
        assertEquals(40, answers.get(0).arg2);
    }
}
