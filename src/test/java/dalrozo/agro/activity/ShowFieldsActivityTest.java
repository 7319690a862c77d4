/*
 * Drives the app from the synchronized main screen through the maps menu to one farmer's field
 * list, then opens the fields screen with the show button. It checks how many points the fields
 * view holds and that showing the data a second time does not duplicate the outlines. It also
 * checks that the farmer's stored fields stay the same after the screen is left with Back.
 */
package dalrozo.agro.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dalrozo.agro.AgroTestBase;
import dalrozo.agro.R;
import dalrozo.agro.dao.Field;
import dalrozo.agro.dao.GpsPoint;
import dalrozo.agro.logic.data.DataStorage;
import dalrozo.agro.view.ShowFieldsView;

@RunWith(RobolectricTestRunner.class)
public class ShowFieldsActivityTest extends AgroTestBase {

    @Test
    public void showsAllTheFarmersFieldsAndKeepsThem() throws Exception {
        Activity main = synchronizedMain();
        DataStorage storage = DataStorage.getInstance();
        // Copies field 3's outline into a new list for a field added to farmer 1, which brings
        // that farmer to the three fields checked below.
        storage.addField(1, new Field(1, new ArrayList<GpsPoint>(storage.getField(3).Location), "Drawn"));

        Activity fields = open(open(main, string(R.string.caption_maps)), "Jan Kowalski");
        menuItem(string(R.string.button_show));
        ShowFieldsActivity screen = (ShowFieldsActivity) next(fields).setup().get();

        // The 15 points are the total over all three outlines.
        assertEquals(15, screen.showFieldView.points.size());
        // shown again, the fields are drawn once each
        screen.showFieldView.setData(storage.getFarmer(1).Fields);
        // fieldsPoints is private, so reflection reads it; 3 after the second setData means the
        // earlier outlines were replaced, not appended to make 6.
        java.lang.reflect.Field drawn = ShowFieldsView.class.getDeclaredField("fieldsPoints");
        drawn.setAccessible(true);
        assertEquals(3, ((List<?>) drawn.get(screen.showFieldView)).size());
        assertEquals(3, storage.getFarmer(1).Fields.size());
        // Leaving the screen must neither drop nor copy the farmer's fields in storage.
        screen.onBackPressed();
        assertEquals(3, storage.getFarmer(1).Fields.size());
    }
}
