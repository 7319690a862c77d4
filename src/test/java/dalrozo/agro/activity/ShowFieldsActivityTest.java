package dalrozo.agro.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dalrozo.agro.AgroTestBase;
import dalrozo.agro.R;
import dalrozo.agro.dao.Field;
import dalrozo.agro.dao.GpsPoint;
import dalrozo.agro.logic.data.DataStorage;

@RunWith(RobolectricTestRunner.class)
public class ShowFieldsActivityTest extends AgroTestBase {

    @Test
    public void showsAllTheFarmersFieldsAndKeepsThem() throws Exception {
        Activity main = synchronizedMain();
        DataStorage storage = DataStorage.getInstance();
        storage.addField(1, new Field(1, new ArrayList<GpsPoint>(storage.getField(3).Location), "Drawn"));

        Activity fields = open(open(main, string(R.string.caption_maps)), "Jan Kowalski");
        menuItem(string(R.string.button_show));
        ShowFieldsActivity screen = (ShowFieldsActivity) next(fields).setup().get();

        assertEquals(15, screen.showFieldView.points.size());
        assertEquals(3, storage.getFarmer(1).Fields.size());
        screen.onBackPressed();
        assertEquals(3, storage.getFarmer(1).Fields.size());
    }
}
