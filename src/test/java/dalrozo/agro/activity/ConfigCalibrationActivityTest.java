/*
 * Tests the seeder calibration screen against the test seeder device. Its answers come from
 * another thread, so each step clicks a button and then waits with waitFor until the screen or the
 * device shows the result. The first test reads a position, raises it by holding the plus button
 * and stores the minimum and maximum on Back. The second checks that a rebuilt screen shows its
 * saved state rather than Settings, and that leaving the screen stops its timer.
 */
package dalrozo.agro.activity;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import dalrozo.agro.AgroTestBase;
import dalrozo.agro.R;
import dalrozo.agro.logic.data.Settings;

@RunWith(RobolectricTestRunner.class)
public class ConfigCalibrationActivityTest extends AgroTestBase {

    private static String text(ConfigCalibrationActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void readsMinAndMaxFromTheSeederAndStoresThemOnBack() throws Exception {
        login(LOGIN, PASSWORD);
        // The seeder device starts at position 20, which Start calibration reads and Set as min
        // takes.
        startStandIns(20);
        final ConfigCalibrationActivity screen = Robolectric.buildActivity(ConfigCalibrationActivity.class).setup().get();

        screen.findViewById(R.id.btnStartCalibration).performClick();
        waitFor(() -> "20".equals(text(screen, R.id.tvSeederPosition)));
        screen.findViewById(R.id.btnSetAsMin).performClick();
        waitFor(() -> "20".equals(text(screen, R.id.tvSeederPositionMin)));

        // holding + moves the position; releasing sends it to the seeder
        long now = SystemClock.uptimeMillis();
        // Both events carry the same time; while ACTION_DOWN is held the shown position keeps
        // rising, and the test waits until it is above 21.
        screen.findViewById(R.id.btnIncreasePosition).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        waitFor(() -> Integer.parseInt(text(screen, R.id.tvSeederPosition)) > 21);
        screen.findViewById(R.id.btnIncreasePosition).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        // max is read only after ACTION_UP, so the shown value no longer moves, and the device
        // must then report that same position.
        final int max = Integer.parseInt(text(screen, R.id.tvSeederPosition));
        waitFor(() -> seeder.getPosition() == max);
        screen.findViewById(R.id.btnSetAsMax).performClick();
        waitFor(() -> String.valueOf(max).equals(text(screen, R.id.tvSeederPositionMax)));

        screen.onBackPressed();
        // Back stores both calibration values in Settings.
        assertEquals(20, Settings.getInstance().getSeederPositionMin());
        assertEquals(max, Settings.getInstance().getSeederPositionMax());
    }

    @Test
    public void stateIsSavedWhenTheScreenIsLeft() throws Exception {
        login(LOGIN, PASSWORD);
        // 30 and 60 are the values the screen starts from; Settings are changed to 40 and 80
        // before the rebuild.
        Settings.getInstance().setSeederCalibration(30, 60);
        Bundle state = new Bundle();
        ActivityController<ConfigCalibrationActivity> left = Robolectric.buildActivity(ConfigCalibrationActivity.class).setup();
        // Goes through the lifecycle of a screen being left, filling the bundle on the way; after
        // destroy the screen's timer refuses new tasks.
        left.pause().saveInstanceState(state).stop().destroy();
        assertCancelled(left.get().timer);
        // Writing the bundle to a parcel throws if the saved state holds a value that cannot be
        // parcelled; the parcel itself is only recycled.
        Parcel parcel = Parcel.obtain();
        state.writeToParcel(parcel, 0);
        parcel.recycle();

        // the screen rebuilt from its state shows that state
        Settings.getInstance().setSeederCalibration(40, 80);
        // The rebuilt screen shows 30 and 60 from the bundle, not 40 and 80 from Settings.
        ConfigCalibrationActivity rebuilt = Robolectric.buildActivity(ConfigCalibrationActivity.class).setup(state).get();
        assertEquals("30", text(rebuilt, R.id.tvSeederPositionMin));
        assertEquals("60", text(rebuilt, R.id.tvSeederPositionMax));
    }
}
