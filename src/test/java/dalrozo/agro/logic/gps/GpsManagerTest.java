/*
 * Tests the GPS manager's two sources: a demo route that sends events from its own thread, and
 * real fixes passed to a listener. Both tests check that close stops events from reaching the
 * listener. Events go into a list guarded by its own lock, because demo events arrive off the test
 * thread.
 */
package dalrozo.agro.logic.gps;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dalrozo.agro.AgroTestBase;

@RunWith(RobolectricTestRunner.class)
public class GpsManagerTest extends AgroTestBase {
    private final List<LocationChangedEvent> events = new ArrayList<LocationChangedEvent>();

    private GpsManager start(boolean demo) {
        GpsManager manager = GpsManager.getInstance();
        // The listener is added before start, so no early event is missed.
        manager.addListener(event -> {
            synchronized (events) {
                events.add(event);
            }
        });
        manager.start(RuntimeEnvironment.getApplication(), demo);
        return manager;
    }

    private int count() {
        synchronized (events) {
            return events.size();
        }
    }

    @Test
    public void demoRouteFeedsTheListenerUntilClosed() throws Exception {
        GpsManager manager = start(true);
        waitFor(() -> count() >= 2);
        assertEquals(52.397208, events.get(0).getPoint().La, 1e-9);
        assertEquals(GpsManager.State.Working, events.get(0).getState());
        // The event time is the current clock, checked with one minute of slack.
        assertEquals(System.currentTimeMillis(), events.get(0).getTimePoint().Time, 60000);

        manager.close();
        // Lets any event already in flight land, then requires that none arrive over a further 300
        // ms.
        Thread.sleep(150);
        int closed = count();
        Thread.sleep(300);
        assertEquals(closed, count());
    }

    @Test
    public void gpsFixesReachTheListenerUntilClosed() throws Exception {
        GpsManager manager = start(false);
        fix(16.965, 52.396);
        // The fix has reached the listener by the time fix returns, so no waiting is needed.
        assertEquals(1, count());
        assertEquals(16.965, events.get(0).getPoint().Lo, 1e-9);

        manager.close();
        fix(16.966, 52.396);
        assertEquals(1, count());
    }
}
