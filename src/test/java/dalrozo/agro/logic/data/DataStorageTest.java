/*
 * Tests the in-memory store of farmers, fields and mixtures after a synchronized start. New fields
 * and mixtures get the next ids and survive a reload from the login's file. Field names clash per
 * farmer regardless of case. Only new or changed fields are picked for upload, until they are
 * marked as synchronized.
 */
package dalrozo.agro.logic.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dalrozo.agro.AgroTestBase;
import dalrozo.agro.dao.Farmer;
import dalrozo.agro.dao.Field;
import dalrozo.agro.dao.GpsPoint;
import dalrozo.agro.dao.Mixture;

@RunWith(RobolectricTestRunner.class)
public class DataStorageTest extends AgroTestBase {

    @Test
    public void newFieldsAndMixturesGetTheNextIdsAndAreKept() throws Exception {
        synchronizedMain();
        DataStorage storage = DataStorage.getInstance();
        // Farmer 2 gets a copy of field 3's outline, and the new field takes id 4, the one after
        // 3.
        storage.addField(2, new Field(2, new ArrayList<GpsPoint>(storage.getField(3).Location), "Drawn"));
        assertEquals(4, storage.getFields(2).get(1).Id);
        Mixture first = new Mixture();
        // New mixtures get ids 1 and 2 in order; saving the first again keeps its id and adds no
        // copy.
        storage.saveMixture(first);
        Mixture second = new Mixture();
        storage.saveMixture(second);
        assertEquals(1, first.Id);
        assertEquals(2, second.Id);
        storage.saveMixture(first);
        assertEquals(2, storage.getMixtures().size());

        // a new process reads them back from the login's file
        DataStorage.getInstance().init(RuntimeEnvironment.getApplication());
        assertEquals("Drawn", storage.getField(4).Name);
        assertEquals(2, storage.getMixtures().size());
        // The id counter continues from the saved mixtures; the anonymous subclass saves itself in
        // its initializer and gets 3.
        assertEquals(3, new Mixture() {{ DataStorage.getInstance().saveMixture(this); }}.Id);
    }

    @Test
    public void fieldNamesAreUniquePerFarmer() throws Exception {
        synchronizedMain();
        DataStorage storage = DataStorage.getInstance();
        // MEADOW clashes with farmer 1's Meadow despite case; skipping id 2 removes the clash, so
        // that field is Meadow, and farmer 2 has no such name.
        assertTrue(storage.fieldNameInUse("MEADOW", 1, -1));
        assertFalse(storage.fieldNameInUse("Meadow", 1, 2));
        assertFalse(storage.fieldNameInUse("Meadow", 2, -1));
    }

    @Test
    public void onlyNewAndChangedFieldsAreUploaded() throws Exception {
        synchronizedMain();
        DataStorage storage = DataStorage.getInstance();
        assertEquals(0, storage.getChangedData().size());

        // Marks an existing field changed and adds a new one, both for farmer 1.
        storage.getField(2).setAsChanged();
        storage.addField(1, new Field(1, new ArrayList<GpsPoint>(storage.getField(3).Location), "Drawn"));
        List<Farmer> changed = storage.getChangedData();
        // Only farmer 1 is returned, with the changed field first and the new field, listed with
        // id 0, second.
        assertEquals(1, changed.size());
        assertEquals(1, changed.get(0).Id);
        assertEquals(2, changed.get(0).Fields.size());
        assertEquals(2, changed.get(0).Fields.get(0).Id);
        assertEquals(0, changed.get(0).Fields.get(1).Id);

        // After fieldsSynchronized, nothing is left to upload.
        storage.fieldsSynchronized();
        assertEquals(0, storage.getChangedData().size());
    }
}
