package dalrozo.agro;

import java.lang.reflect.Field;

import org.junit.After;

import dalrozo.agro.logic.data.DataStorage;
import dalrozo.agro.logic.data.Params;
import dalrozo.agro.logic.data.Settings;
import dalrozo.agro.model.AgroDatabase;

/**
 * Robolectric gives each test a new application, but the app keeps its singletons in statics:
 * they are cleared after each test, as a new process would have them.
 */
public abstract class AgroTestBase {

    @After
    public void clearSingletons() throws Exception {
        if (AgroDatabase.getInstance() != null) {
            AgroDatabase.getInstance().close();
        }
        clear(AgroDatabase.class, "instance", null);
        clear(Settings.class, "instance", null);
        clear(DataStorage.class, "dataStorage", null);
        Field params = Params.class.getDeclaredField("instance");
        params.setAccessible(true);
        java.lang.reflect.Constructor<Params> create = Params.class.getDeclaredConstructor();
        create.setAccessible(true);
        params.set(null, create.newInstance());
    }

    /** Drops the app's Settings, as a restart does; the stored preferences stay. */
    protected static void restartSettings() throws Exception {
        clear(Settings.class, "instance", null);
    }

    private static void clear(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
