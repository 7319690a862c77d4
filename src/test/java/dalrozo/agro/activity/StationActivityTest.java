/*
 * Exercises the station screen end to end. A GPS fix fills the coordinate boxes, and the start
 * button checks name, latitude and longitude, showing one toast per fault. Once recording starts,
 * fixes are stored into stations in the database. The test then reads the stations back to see how
 * the points were split and that a repeated fix was dropped.
 */
package dalrozo.agro.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dalrozo.agro.AgroTestBase;
import dalrozo.agro.R;
import dalrozo.agro.model.AgroDatabase;
import dalrozo.agro.model.dao.GpsDao;
import dalrozo.agro.model.dao.StationDao;

@RunWith(RobolectricTestRunner.class)
public class StationActivityTest extends AgroTestBase {

    @Test
    public void recordsFixesWithoutRepeatsIntoStations() throws Exception {
        Activity screen = open(login(LOGIN, PASSWORD).setup().get(), string(R.string.button_station));
        View start = screen.findViewById(R.id.btnStartStation);
        // fix takes longitude first, then latitude, while the screen shows each in its own box.
        fix(16.96, 52.39);
        assertEquals("52.39", ((EditText) screen.findViewById(R.id.txtLatitude)).getText().toString());
        assertEquals("16.96", ((EditText) screen.findViewById(R.id.txtLongitude)).getText().toString());

        start.performClick();
        assertEquals(string(R.string.message_name_cant_be_empty), toast());
        type(screen, R.id.txtName, "Well");
        // 152.39 parses as a number but is beyond the latitude range, so it is refused with the
        // latitude message.
        type(screen, R.id.txtLatitude, "152.39");
        start.performClick();
        assertEquals(string(R.string.message_latitude_cant_be_empty), toast());
        // A comma decimal passes for latitude, so the next refusal comes only from the non-numeric
        // longitude.
        type(screen, R.id.txtLatitude, "52,39");
        type(screen, R.id.txtLongitude, "x");
        start.performClick();
        assertEquals(string(R.string.message_longitude_cant_be_empty), toast());
        type(screen, R.id.txtLongitude, "16.96");
        start.performClick();
        // Start hides its own button until stop shows it again.
        assertEquals(View.GONE, start.getVisibility());

        // 50 different fixes make a station; a repeated fix is not recorded
        for (int i = 0; i < 52; i++) {
            fix(16.96 + i * 0.0001, 52.39);
        }
        // Resends the fix for i = 51, which must not add a third point to the second station.
        fix(16.96 + 51 * 0.0001, 52.39);
        screen.findViewById(R.id.btnStopStation).performClick();
        assertEquals(View.VISIBLE, start.getVisibility());

        AgroDatabase db = AgroDatabase.getInstance();
        // The named station comes first, followed by the one holding the overflow.
        List<StationDao> stations = db.getLastStations(true);
        assertEquals(2, stations.size());
        assertEquals("Well", stations.get(0).getName());
        assertEquals(52.39, stations.get(0).getLa(), 1e-9);
        assertEquals(50, db.getStationPoints(stations.get(0).getId()).size());
        List<GpsDao> rest = db.getStationPoints(stations.get(1).getId());
        assertEquals(2, rest.size());
        // The second overflow point is i = 51: 16.96 + 51 × 0.0001 = 16.9651.
        assertEquals(16.9651, rest.get(1).getLo(), 1e-9);
        screen.onBackPressed();
    }
}
