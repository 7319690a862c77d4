package dalrozo.agro;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import dalrozo.agro.activity.LoginActivity;
import dalrozo.agro.logic.FakeLocationManager;
import dalrozo.agro.logic.data.DataStorage;
import dalrozo.agro.logic.data.Params;
import dalrozo.agro.logic.data.Settings;
import dalrozo.agro.logic.gps.GpsManager;
import dalrozo.agro.model.AgroDatabase;
import stubs.MapServer;
import stubs.MobileService;
import stubs.SeederDevice;

/**
 * Robolectric gives each test a new application, but the app keeps its singletons in statics:
 * they are cleared after each test, as a new process would have them. Also starts the stand-ins
 * and walks the screens as a user does.
 */
public abstract class AgroTestBase {
    public static final String LOGIN = "farmer";
    public static final String PASSWORD = "secret";

    protected MobileService service;
    protected MapServer maps;
    protected SeederDevice seeder;

    @Before
    public void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void clearSingletons() throws Exception {
        // startStandIns starts all three together, so one null check covers them.
        if (service != null) {
            service.stop();
            maps.stop();
            seeder.stop();
        }
        // The database is closed before its static is dropped, so its reference is not lost while
        // it is still open.
        if (AgroDatabase.getInstance() != null) {
            AgroDatabase.getInstance().close();
        }
        // Nulling these statics makes the next getInstance build new objects, as a new process
        // would. The run flags of the location and GPS loops go back to false.
        clear(AgroDatabase.class, "instance");
        clear(Settings.class, "instance");
        clear(DataStorage.class, "dataStorage");
        set(FakeLocationManager.class, "run", false);
        set(GpsManager.class, "isRunning", false);
        // Params is reset to a new instance, made through its private constructor, rather than to
        // null.
        java.lang.reflect.Constructor<Params> create = Params.class.getDeclaredConstructor();
        create.setAccessible(true);
        Field params = Params.class.getDeclaredField("instance");
        params.setAccessible(true);
        params.set(null, create.newInstance());
    }

    /** Drops the app's Settings, as a restart does; the stored preferences stay. */
    protected static void restartSettings() throws Exception {
        clear(Settings.class, "instance");
    }

    private static void clear(Class<?> type, String name) throws Exception {
        set(type, name, null);
    }

    /**
     * Works on static fields only, since Field.set gets a null target. A wrong name throws
     * NoSuchFieldException.
     */
    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Starts the stand-ins on free ports and points the Debug tab's addresses and the seeder's IP
     * at them; the seeder device holds the given position.
     */
    protected void startStandIns(int seederPosition) throws Exception {
        // Port 0 lets the system pick a free port, and the real port is read back when the
        // settings are written below.
        service = new MobileService("stubs/server/data.json").start(0);
        maps = new MapServer("stubs/server").start(0);
        seeder = new SeederDevice("admin", "PASSWORD_PLACEHOLDER", seederPosition).start("127.0.0.1", 0);
        Settings settings = Settings.getInstance();
        // Keeps both simulation flags and changes only the two addresses.
        settings.saveDebug(settings.getSimulateGps(), settings.getSimulateServomotor(),
                "127.0.0.1:" + service.getPort(), "127.0.0.1:" + maps.getPort());
        // Only the seeder address changes; close distance, width and position keep their values.
        settings.setSeederSettings("127.0.0.1:" + seeder.getPort(), settings.getSeederCloseDistance(),
                settings.getSeederWidth(), settings.getSeederPositionX(), settings.getSeederPositionY());
    }

    /** Logs in on the launcher screen and returns the started main menu, not yet created. */
    protected static ActivityController<Activity> login(String login, String password) {
        LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.txtLogin)).setText(login);
        ((EditText) screen.findViewById(R.id.txtPassword)).setText(password);
        screen.findViewById(R.id.btnLogin).performClick();
        // Returns only the controller, so the caller decides how far to drive the main menu's
        // lifecycle.
        return next(screen);
    }

    /** Logs in, starts the stand-ins and synchronizes from the main menu, which it returns. */
    protected Activity synchronizedMain() throws Exception {
        return synchronizedMain(0);
    }

    protected Activity synchronizedMain(int seederPosition) throws Exception {
        Activity main = login(LOGIN, PASSWORD).setup().get();
        startStandIns(seederPosition);
        synchronize(main);
        return main;
    }

    /** Synchronizes from the main menu and waits until its progress dialog is dismissed. */
    protected static void synchronize(Activity main) throws InterruptedException {
        clickRow(main, string(R.string.button_synchronization));
        yes();
        // Lets a second of main-looper time pass, so the progress dialog is shown before it is
        // taken as the latest dialog.
        idle(Duration.ofSeconds(1));
        Dialog progress = ShadowDialog.getLatestDialog();
        // The synchronization finishes on another thread, so the looper keeps being pumped until
        // the dialog goes away.
        waitFor(() -> !progress.isShowing());
    }

    /** Clicks the row and returns the screen it opens, created and shown. */
    protected static Activity open(Activity activity, String row) {
        clickRow(activity, row);
        return next(activity).setup().get();
    }

    /** A GPS fix, as the phone's receiver gives it. */
    protected static void fix(double lo, double la) {
        // Advances the main looper 200 ms first, so fixes given one after another get distinct
        // elapsed times.
        idle(Duration.ofMillis(200));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLongitude(lo);
        location.setLatitude(la);
        // Provider, accuracy, time and elapsed real time are all set, so the fix is complete in
        // the sense of Location.isComplete.
        location.setAccuracy(3);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager()).simulateLocation(location);
        // Runs the work this fix posted before the caller checks its effect.
        idle(Duration.ZERO);
    }

    protected static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The controller of the activity that the given one started last. */
    protected static ActivityController<Activity> next(Activity activity) {
        // If nothing was started there is no intent, and next(Intent) throws a
        // NullPointerException.
        return next(shadowOf(activity).getNextStartedActivity());
    }

    /** The controller of the activity that the intent names. */
    protected static ActivityController<Activity> next(Intent intent) {
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            return (ActivityController<Activity>) Robolectric.buildActivity(type, intent);
        } catch (ClassNotFoundException ex) {
            throw new AssertionError(ex);
        }
    }

    /** Clicks the row of a list screen that shows the text. */
    protected static void clickRow(Activity activity, String text) {
        row(activity, text).performClick();
    }

    protected static View row(Activity activity, String text) {
        ListView list = activity.findViewById(R.id.lvMain);
        // A ListView has no row views before layout, and populateItems makes them so they can be
        // searched.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The first row whose tvText matches wins. A row without tvText throws a
            // NullPointerException.
            if (text.equals(((TextView) row.findViewById(R.id.tvText)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("No row " + text);
    }

    /** Shows the screen's menu with the Menu key. */
    protected static void pressMenu(Activity activity) {
        // Goes through onKeyDown, where AMenuBaseActivity toggles the menu, so pressing twice
        // hides it again.
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
    }

    /** Shows the screen's menu and clicks its item. */
    protected static void menu(Activity activity, String caption) {
        pressMenu(activity);
        menuItem(caption);
    }

    /** Types the text into the screen's field. */
    protected static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** Clicks, or long-presses, the item of the menu shown last. */
    protected static void menuItem(String caption, boolean longPress) {
        // The menu is taken from the latest popup window, so it must already be shown.
        View cell = cell(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), caption);
        if (cell == null) {
            throw new AssertionError("No menu item " + caption);
        }
        if (longPress) {
            cell.performLongClick();
        } else {
            cell.performClick();
        }
        // Runs what the click posted before the caller checks its result.
        idle(Duration.ZERO);
    }

    protected static void menuItem(String caption) {
        menuItem(caption, false);
    }

    /**
     * Searches depth first and returns the group that holds the matching TextView, so the whole
     * cell is clicked, not just its caption.
     */
    private static View cell(View view, String caption) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child instanceof TextView && caption.equals(((TextView) child).getText().toString())) {
                    return group;
                }
                View found = cell(child, caption);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Types the text into the latest dialog's input and answers it with its positive button. */
    protected static void answer(String text) {
        // The dialog's custom view must be the EditText itself, not a layout that contains it.
        View input = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
        ((EditText) input).setText(text);
        yes();
    }

    /** Answers the latest dialog with its positive button. */
    protected static void yes() {
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the button posted.
        idle(Duration.ZERO);
    }

    /** A cancelled timer refuses new tasks. */
    protected static void assertCancelled(Timer timer) {
        try {
            // Timer.schedule throws IllegalStateException once the timer is cancelled; if the
            // empty task is accepted, the timer is still running.
            timer.schedule(new TimerTask() {
                public void run() {
                }
            }, 1);
            throw new AssertionError("The timer still runs");
        } catch (IllegalStateException ex) {
        }
    }

    protected static void idle(Duration duration) {
        // Advances the main looper's clock by the duration and runs every task due by then.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Runs the main looper until the condition holds, for answers that come from other threads. */
    protected static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds with a 10 ms sleep each, about five seconds of real time in all.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(Duration.ZERO);
        }
        // Checked once more, so a condition met in the last round still passes.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("Timed out");
        }
    }

    protected static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
