package dalrozo.agro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dalrozo.agro.AgroTestBase;
import dalrozo.agro.R;
import dalrozo.agro.dao.Field;
import dalrozo.agro.dao.GpsPointEx;
import dalrozo.agro.dao.Sample;
import dalrozo.agro.logic.GpsHelper;

@RunWith(RobolectricTestRunner.class)
public class ShowFieldActivityTest extends AgroTestBase {
    private ShowFieldActivity screen;

    private void menu(int caption) {
        menu(screen, string(caption));
    }

    /** Taps the field view where the point lies. */
    private void tap(GpsPointEx point) {
        GpsPointEx onScreen = new GpsPointEx(point);
        screen.showFieldView.normalizePoint(onScreen);
        long now = SystemClock.uptimeMillis();
        screen.showFieldView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, (float) onScreen.x, (float) onScreen.y, 0));
        screen.showFieldView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, (float) onScreen.x, (float) onScreen.y, 0));
    }

    @Test
    public void samplesAreGeneratedAndEditedThenTheFieldRenamed() throws Exception {
        screen = (ShowFieldActivity) open(open(open(synchronizedMain(), string(R.string.caption_drafts)), "Jan Kowalski"), "Big field");
        Field field = screen.field;
        List<Sample> samples = field.Samples;

        menu(R.string.button_generate_samples);
        assertTrue(samples.size() > 0 && samples.size() <= 37.7 / 4 + 1);
        for (Sample sample : samples) {
            assertTrue(GpsHelper.pointInPolygon(screen.showFieldView.points, sample, GpsHelper.metersToDegrees(10)));
        }
        assertEquals(Field.SynchroState.Changed, field.FieldState);
        int generated = samples.size();

        Sample first = samples.get(0);
        tap(first);
        menu(R.string.button_remove_sample);
        assertEquals(generated - 1, samples.size());
        assertTrue(!samples.contains(first));

        Sample second = samples.get(0);
        tap(second);
        menu(R.string.button_mark_sample);
        assertTrue(second.Marked);
        menu(R.string.button_rename_sample);
        answer("Well");
        assertEquals("Well", second.Label);

        GpsPointEx place = new GpsPointEx(16.965, 52.3965, 0, 0);
        menu(R.string.button_move_sample);
        tap(place);
        assertEquals(16.965, second.Lo, 1e-5);
        assertEquals(52.3965, second.La, 1e-5);

        menu(R.string.button_add_sample);
        tap(new GpsPointEx(16.962, 52.3955, 0, 0));
        assertEquals(generated, samples.size());
        assertEquals(16.962, samples.get(generated - 1).Lo, 1e-5);

        menu(R.string.button_change_name);
        answer("Meadow");
        assertEquals(string(R.string.message_field_name_should_be_unique), toast());
        menu(R.string.button_change_name);
        answer("North field");
        assertEquals("North field", field.Name);
        assertTrue(screen.isFinishing());
    }
}
