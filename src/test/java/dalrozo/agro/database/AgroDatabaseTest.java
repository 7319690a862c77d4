/*
 * Tests the database layer that maps DAO objects to table rows. It covers insert, select by id,
 * update, delete, counting, filtered and ordered selects, and deletes by lists of ids. It also
 * tests Table directly: it must refuse a class that is not a DAO, and it must turn int and float
 * accessor pairs into ContentValues and read them back from a cursor. Each test expects the shared
 * database to start empty, as the counts of 0 and the first id of 1 show.
 */
package dalrozo.agro.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.database.MatrixCursor;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import dalrozo.agro.AgroTestBase;
import dalrozo.agro.model.AgroDatabase;
import dalrozo.agro.model.dao.GpsDao;
import dalrozo.agro.model.dao.StationDao;

@RunWith(RobolectricTestRunner.class)
public class AgroDatabaseTest extends AgroTestBase {

    /**
     * Uses a time too large for an int, so reading it back proves the column keeps the full long.
     */
    private static StationDao station(String name, double la) {
        StationDao station = new StationDao();
        station.setName(name);
        station.setLa(la);
        station.setLo(16.96);
        station.setTime(1234567890123L);
        return station;
    }

    @Test
    public void daoObjectsGoToRowsAndBack() {
        // the Application opened the database at start
        AgroDatabase db = AgroDatabase.getInstance();
        // add returns the new row id, which is the key selectById uses.
        long id = db.add(StationDao.class, station("Well", 52.39));
        StationDao read = db.selectById(StationDao.class, id);
        assertEquals("Well", read.getName());
        assertEquals(52.39, read.getLa(), 0);
        assertEquals(1234567890123L, read.getTime());

        read.setName("Spring");
        // update returns the number of rows changed, one for an existing id.
        assertEquals(1, db.update(StationDao.class, read));
        assertEquals("Spring", db.<StationDao>selectById(StationDao.class, id).getName());

        GpsDao point = new GpsDao();
        point.setStationId(id);
        point.setLa(52.4);
        db.add(GpsDao.class, point);
        // The point is linked only through its station id, which is how getStationPoints finds it.
        assertEquals(52.4, db.getStationPoints(id).get(0).getLa(), 0);

        // delete takes the object itself; selectById then returns null rather than throwing.
        db.delete(read);
        assertNull(db.selectById(StationDao.class, id));
        assertEquals(0, db.count(StationDao.class));
    }

    @Test
    public void selectCountAndDeleteByIds() {
        AgroDatabase db = AgroDatabase.getInstance();
        long[] ids = new long[7];
        for (int i = 0; i < ids.length; i++) {
            // Station i gets latitude i, so S0 to S6 lie at latitudes 0 to 6 for the filter below.
            ids[i] = db.add(StationDao.class, station("S" + i, i));
        }
        assertEquals(7, db.count(StationDao.class));
        // false limits the list to five, starting with S0, while true returns all seven.
        List<StationDao> first = db.getLastStations(false);
        assertEquals(5, first.size());
        assertEquals("S0", first.get(0).getName());
        assertEquals(7, db.getLastStations(true).size());
        // La > 4.5 matches only S5 and S6, and "Id DESC" puts S6 first.
        List<StationDao> selected = db.select(StationDao.class, "La > ?", new String[] { "4.5" }, null, null, "Id DESC", null);
        assertEquals(Arrays.asList("S6", "S5"), Arrays.asList(selected.get(0).getName(), selected.get(1).getName()));

        db.deleteByIds(StationDao.class, Arrays.asList(ids[0], ids[2], ids[4]));
        // An empty id array must delete nothing and not fail, so 7 − 3 leaves 4.
        db.deleteByIds(StationDao.class, new long[0]);
        assertEquals(4, db.count(StationDao.class));
        db.deleteById(StationDao.class, ids[1]);
        // After S0, S1, S2 and S4 are gone, S3, S5 and S6 remain, and selectAll returns S3 first.
        assertEquals("S3", db.<StationDao>selectAll(StationDao.class).get(0).getName());
        db.deleteAll(StationDao.class);
        assertEquals(0, db.count(StationDao.class));
    }

    @Test(expected = Exception.class)
    public void tableRefusesAClassThatIsNoDao() throws Exception {
        // Any exception passes; String does not extend ItemDao, so building a Table for it must
        // fail.
        new Table(String.class);
    }

    /** A DAO with int and float properties, which the app's own DAOs do not have yet. */
    public static class CountDao extends ItemDao {
        public int dbCount;
        public float dbShare;

        public int getCount() {
            return dbCount;
        }

        public void setCount(int count) {
            dbCount = count;
        }

        public float getShare() {
            return dbShare;
        }

        public void setShare(float share) {
            dbShare = share;
        }
    }

    @Test
    public void intAndFloatPropertiesGoToRowsAndBack() throws Exception {
        Table table = new Table(CountDao.class);
        CountDao count = new CountDao();
        count.setCount(7);
        count.setShare(0.25f);
        // The row keys are Count and Share; 0.25 is exact in binary, so a tolerance of 0 is
        // enough.
        ContentValues values = table.objectToValues(count);
        assertEquals(7L, (long) values.getAsLong("Count"));
        assertEquals(0.25, values.getAsDouble("Share"), 0);

        // The cursor gives Java long and double values with an Id column, so cursorToObject must
        // narrow them to int and float.
        MatrixCursor cursor = new MatrixCursor(new String[] { "Id", "Count", "Share" });
        cursor.addRow(new Object[] { 3L, 7L, 0.25 });
        cursor.moveToFirst();
        CountDao read = (CountDao) table.cursorToObject(cursor);
        assertEquals(7, read.getCount());
        assertEquals(0.25f, read.getShare(), 0);
    }

    @Test
    public void theDatabaseOpensAgainAfterClose() {
        AgroDatabase db = AgroDatabase.getInstance();
        assertEquals(0, db.count(StationDao.class));
        // After close, the same instance still serves calls, and the empty table hands out id 1.
        db.close();
        assertEquals(1, db.add(StationDao.class, station("Well", 52.39)));
        assertEquals(1, db.count(StationDao.class));
    }
}
