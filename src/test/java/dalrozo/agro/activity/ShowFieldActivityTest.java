/*
 * Works on soil samples of Big field through the field screen: generating them inside the outline,
 * selecting them by tapping, and removing, marking, renaming, moving and adding them. It also
 * renames the field. tap converts a geographic point to view coordinates with normalizePoint and
 * sends a down and an up event at that spot. The second test checks which sample counts as nearest
 * or selected after a removal and after regeneration. It also checks that a tiny field with no
 * sample list gets a single sample.
 */
package dalrozo.agro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dalrozo.agro.AgroTestBase;
import dalrozo.agro.R;
import dalrozo.agro.dao.Field;
import dalrozo.agro.dao.GpsPoint;
import dalrozo.agro.dao.GpsPointEx;
import dalrozo.agro.dao.Sample;
import dalrozo.agro.logic.GpsHelper;
import dalrozo.agro.logic.data.Settings;
import dalrozo.agro.view.ShowFieldView;

@RunWith(RobolectricTestRunner.class)
public class ShowFieldActivityTest extends AgroTestBase {
    /**
     * Each test sets this before using the menu or tap helpers.
     */
    private ShowFieldActivity screen;

    private void menu(int caption) {
        menu(screen, string(caption));
    }

    /** Taps the field view where the point lies. */
    private void tap(GpsPointEx point) {
        // Works on a copy, so the sample passed in keeps its own coordinates while the copy gets
        // screen x and y.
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
        // For the 37.70 ha field there are at most 37.7 / 4 + 1 ≈ 10.4 samples. Each must lie in
        // the outline, with a 10 m tolerance.
        assertTrue(samples.size() > 0 && samples.size() <= 37.7 / 4 + 1);
        for (Sample sample : samples) {
            assertTrue(GpsHelper.pointInPolygon(screen.showFieldView.points, sample, GpsHelper.metersToDegrees(10)));
        }
        // Generating samples marks the field as Changed.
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
        // The 1e-5 tolerance allows for the round trip from geographic coordinates to screen
        // pixels and back.
        assertEquals(16.965, second.Lo, 1e-5);
        assertEquals(52.3965, second.La, 1e-5);

        menu(R.string.button_add_sample);
        tap(new GpsPointEx(16.962, 52.3955, 0, 0));
        // The added sample restores the count lost to the removal and is appended at the end.
        assertEquals(generated, samples.size());
        assertEquals(16.962, samples.get(generated - 1).Lo, 1e-5);

        menu(R.string.button_change_name);
        answer("Meadow");
        // Meadow already exists, so the rename is refused.
        assertEquals(string(R.string.message_field_name_should_be_unique), toast());
        menu(R.string.button_change_name);
        answer("North field");
        assertEquals("North field", field.Name);
        // A successful rename closes the screen.
        assertTrue(screen.isFinishing());
    }

    /**
     * Reads the current settings back and passes them again, so only the last argument changes.
     */
    private static void hectaresPerSample(int hectares) {
        Settings settings = Settings.getInstance();
        settings.setGpsCollectSettings(settings.getGpsStartWithApp(), settings.getMode(), settings.getGpsTimeInterval(), settings.getGpsDistanceInterval(), hectares);
    }

    @Test
    public void sampleIndexesFollowTheListAndASmallFieldGetsOneSample() throws Exception {
        screen = (ShowFieldActivity) open(open(open(synchronizedMain(), string(R.string.caption_drafts)), "Jan Kowalski"), "Big field");
        ShowFieldView view = screen.showFieldView;
        List<Sample> samples = screen.field.Samples;
        hectaresPerSample(1);
        menu(R.string.button_generate_samples);

        // the selected sample is deleted while the last one is the nearest
        Sample last = samples.get(samples.size() - 1);
        tap(samples.get(0));
        // The first sample is selected while the position sits on the last one, making it the
        // nearest.
        view.positionChanged(new GpsPointEx(last));
        menu(R.string.button_remove_sample);
        // Removing the selected sample leaves the nearest one, the original last sample.
        assertSame(last, view.getNearestOrSelectedSample());

        // fewer samples are generated while the last one is the nearest
        hectaresPerSample(10);
        menu(R.string.button_generate_samples);
        // Regenerating with 10 ha per sample replaces the list, so no sample is nearest or
        // selected.
        assertNull(view.getNearestOrSelectedSample());

        // a field with no sample list, too small for the grid
        Field small = new Field(0, Arrays.asList(new GpsPoint(16.96, 52.39), new GpsPoint(16.9606, 52.39), new GpsPoint(16.9606, 52.3904), new GpsPoint(16.96, 52.3904), new GpsPoint(16.96, 52.39)), "Small");
        small.Samples = null;
        ShowFieldView smallView = new ShowFieldView(screen);
        smallView.setData(small);
        smallView.generateSamples();
        // generateSamples starts with a null list and still ends with exactly one sample.
        assertEquals(1, small.Samples.size());
        smallView.positionChanged(new GpsPointEx(small.Samples.get(0)));
        assertSame(small.Samples.get(0), smallView.getNearestOrSelectedSample());
    }
}
