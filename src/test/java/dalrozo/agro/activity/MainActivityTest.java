package dalrozo.agro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonArray;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dalrozo.agro.AgroTestBase;
import dalrozo.agro.R;
import dalrozo.agro.dao.Field;
import dalrozo.agro.dao.GpsPoint;
import dalrozo.agro.logic.data.DataStorage;
import dalrozo.agro.model.AgroDatabase;
import dalrozo.agro.model.dao.StationDao;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AgroTestBase {

    private void synchronize(Activity main) {
        clickRow(main, string(R.string.button_synchronization));
        yes();
        idle(Duration.ofSeconds(1));
    }

    @Test
    public void synchronizeDownloadsFarmersWithMapImages() throws Exception {
        Activity main = login(LOGIN, PASSWORD).setup().get();
        startStandIns(0);
        synchronize(main);

        assertEquals(string(R.string.message_synchronization_successfully), toast());
        assertEquals(2, DataStorage.getInstance().getFarmers().size());
        Field field = DataStorage.getInstance().getField(1);
        assertEquals("Big field", field.Name);
        assertEquals(1, field.Images.size());
        assertTrue(new File(main.getFilesDir(), field.Images.get(0)).exists());

        // a station stored by the Station screen, a field drawn here and a renamed one go up
        StationDao station = new StationDao();
        station.setName("Well");
        AgroDatabase.getInstance().add(StationDao.class, station);
        List<GpsPoint> contour = new ArrayList<GpsPoint>(DataStorage.getInstance().getField(2).Location);
        DataStorage.getInstance().addField(1, new Field(1, contour, "Drawn"));
        DataStorage.getInstance().getField(2).Name = "Wet meadow";
        DataStorage.getInstance().getField(2).setAsChanged();
        synchronize(main);

        assertEquals(string(R.string.message_synchronization_successfully), toast());
        assertEquals("Well", service.getStations(LOGIN).get(0).getAsJsonObject().get("Name").getAsString());
        assertEquals(0, AgroDatabase.getInstance().count(StationDao.class));
        JsonArray fields = service.getFarmers(LOGIN).get(0).getAsJsonObject().getAsJsonArray("Fields");
        assertEquals(3, fields.size());
        assertEquals("Wet meadow", fields.get(1).getAsJsonObject().get("Name").getAsString());
        assertEquals(4, fields.get(2).getAsJsonObject().get("Id").getAsLong());
        Field drawn = DataStorage.getInstance().getField(4);
        assertEquals("Drawn", drawn.Name);
        assertEquals(Field.SynchroState.Synchronized, drawn.FieldState);
        assertEquals("Wet meadow", DataStorage.getInstance().getField(2).Name);
    }

    @Test
    public void wrongPasswordShowsTheServersReason() throws Exception {
        Activity main = login(LOGIN, "wrong").setup().get();
        startStandIns(0);
        synchronize(main);

        assertEquals(string(R.string.message_synchronization_fault) + "\nWrong login or password", toast());
        assertEquals(0, DataStorage.getInstance().getFarmers().size());
    }
}
