/*
 * Holds the signed-in user's data as a singleton. It keeps a UserData object that is loaded from
 * and saved to a private file named after the login, plus id-keyed maps of farmers, fields and
 * mixtures that point into that same object graph. init must run first: it reads the login from
 * Settings, loads the file and builds the maps. Methods that change data update the graph and
 * maps, then call saveData, which rewrites the whole file. Max-id counters, rebuilt with the maps,
 * supply ids for new fields, samples and mixtures.
 */
package dalrozo.agro.logic.data;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import dalrozo.agro.dao.Farmer;
import dalrozo.agro.dao.Fertilizer;
import dalrozo.agro.dao.Field;
import dalrozo.agro.dao.GpsPointEx;
import dalrozo.agro.dao.Mixture;
import dalrozo.agro.dao.MixtureItem;
import dalrozo.agro.dao.Station;
import dalrozo.agro.dao.UserData;
import dalrozo.agro.logic.AListItem;
import dalrozo.agro.logic.Logger;
import dalrozo.agro.logic.service.FieldImagesDownloader;

public class DataStorage {

    private static DataStorage dataStorage;
    
    /**
     * Set by init; every file operation opens files through it.
     */
    private Context context = null;

    protected String login;
    protected UserData userData;
    
    /**
     * Lookup maps rebuilt by refreshCollections from userData; they hold the same objects, so an
     * edit made through a map is written by the next saveData.
     */
    private Map<Long, Farmer> farmers = new HashMap<Long, Farmer>();
    private Map<Long, Field> fields = new HashMap<Long, Field>();
    private Map<Long, Mixture> mixtures = new HashMap<Long, Mixture>();    
    /**
     * Highest ids seen so far; new ids come from pre-incrementing these, so -1 means the next id
     * handed out is 0.
     */
    private long maxFieldId = -1l;
    private long maxMixtureId =-1l; 
    private long maxSampleId = -1l;

    private DataStorage() {    
    }

    public static DataStorage getInstance() {
        if (dataStorage == null) {
            dataStorage = new DataStorage();
        }
        return dataStorage;
    }
    
    public DataStorage init(Context context) {
        this.context = context;

        this.login = Settings.getInstance().getLogin();
        // Starts from an empty UserData, so a missing or unreadable file leaves an empty data set
        // instead of null.
        this.userData = new UserData();
        this.loadData();
        this.refreshCollections();
        
        return this;
    }

    public List<Field> getFields(long farmerId) {
        // The farmer id must be in the map; for an unknown id the lookup gives null and reading
        // Fields throws.
        return farmers.get(farmerId).Fields;
    }

    public Map<Long, Farmer> getFarmers() {
        return farmers;
    }

    /**
     * Collects only farmers for which copyForUpload returns non-null; the order follows HashMap
     * iteration, not the stored list.
     */
    public List<Farmer> getChangedData() {
        Farmer farmer;
        List<Farmer> result = new ArrayList<Farmer>();
        for (Map.Entry<Long, Farmer> entry : farmers.entrySet()) {
            farmer = entry.getValue().copyForUpload();
            if (farmer != null) {
                result.add(farmer);
            }
        }
        return result;
    }

    public Field getField(long fieldId) {
        return fields.get(fieldId);
    }

    public Farmer getFarmer(long clientId) {
        return farmers.get(clientId);
    }

    protected String getFileName() {
        // String.valueOf turns a null login into "null", giving the file name null.xml.
        return new StringBuilder(String.valueOf(this.login)).append(".xml").toString();
    }

    public void deleteImages() {
        FieldImagesDownloader.deleteAll(context, this.fields);
    }

    protected void loadData() {
        FileInputStream fis = null;
        ObjectInputStream in = null;
        try {
            fis = context.openFileInput(this.getFileName());
            in = new ObjectInputStream(fis);
            // A failed read is only logged; userData keeps what it held, which after init is an
            // empty UserData.
            this.userData = (UserData) in.readObject();
        } catch (Exception e) {
            Logger.e(e);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                Logger.e(e);
            }
        }
    }

    public void saveData() {
        FileOutputStream fos = null;
        ObjectOutputStream out = null;
        try {
            // MODE_PRIVATE replaces any existing file, so each save writes the full data set.
            fos = context.openFileOutput(this.getFileName(), Context.MODE_PRIVATE);
            out = new ObjectOutputStream(fos);
            out.writeObject(this.userData);
        } catch (IOException e) {
            Logger.e(e);
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                Logger.e(e);
            }
        }
    }

    public void setDownloadedData(List<Farmer> farmers) {
        dataStorage.userData.setFarmers(farmers);

        // all interior collections refresh
        this.refreshCollections();

        // Every downloaded field is marked Synchronized, and fields without images get their image
        // download started.
        for (Map.Entry<Long, Field> entry : this.fields.entrySet()) {
            Field field = entry.getValue();
            field.FieldState = Field.SynchroState.Synchronized;

            if (field.Images == null || field.Images.size() == 0) {
                FieldImagesDownloader.process(context, field);
            }
        }

        this.saveData();
    }

    protected void refreshCollections() {
        this.farmers = new HashMap<Long, Farmer>();
        this.fields = new HashMap<Long, Field>();
        this.mixtures = new HashMap<Long, Mixture>();
        // maxMixtureId is not reset here; it is set to 0 just before the mixture loop.
        this.maxFieldId = -1l;
        this.maxSampleId = -1l;
        
        Farmer farmer;
        Field field;
        for (int i = 0; i < userData.getFarmers().size(); i++) {
            farmer = userData.getFarmers().get(i);
            this.farmers.put(farmer.Id, farmer);
            for (int j = 0; j < farmer.Fields.size(); j++) {
                field = farmer.Fields.get(j);
                // The back-link from each field to its owning farmer is rewritten on every
                // rebuild.
                field.FarmerId = farmer.Id;
                this.fields.put(field.Id, field);
                for (int h = 0; h < field.Samples.size(); h++) {
                    if (field.Samples.get(h).Id > maxSampleId) {
                        maxSampleId = field.Samples.get(h).Id;
                    }
                }                
                
                if (field.Id > this.maxFieldId) {
                    this.maxFieldId = field.Id;    
                }
            }
        }
        
        Mixture mix;
        // Mixture ids start from 0 because saveMixture treats id 0 as a new mixture; with mixtures
        // 3 and 7 stored, the next new one gets 8.
        this.maxMixtureId = 0l;
        for(int i = 0; i < this.userData.getMixtures().size(); i++) {
            mix = this.userData.getMixtures().get(i);
            this.mixtures.put(mix.Id, mix);
            if (mix.Id > this.maxMixtureId) {
                this.maxMixtureId = mix.Id;
            }
        }
    }

    public void addField(long farmerId, Field field) {
        Farmer farmer = this.farmers.get(farmerId);
        // Pre-increment: with fields up to id 4, addField receives 5, and the map is keyed with
        // the same 5.
        farmer.addField(++this.maxFieldId, field);

        this.fields.put(this.maxFieldId, field);

        this.saveData();
    }

    public void addStation(Station station) {
        this.userData.addStation(station);
        this.saveData();
    }

    public Station[] getStations() {
        List<Station> stations = this.userData.getStations();
        Station[] list = new Station[stations.size()];
        stations.toArray(list);
        return list;
    }

    /**
     * Case-insensitive match among one farmer's fields that skips the field whose id is fieldId,
     * so keeping a field's own name is not counted as a clash; for example, "North" matches
     * "north".
     */
    public boolean fieldNameInUse(String name, long farmerId, long fieldId) {
        Farmer farmer = this.farmers.get(farmerId);
        for (int j = 0; j < farmer.Fields.size(); j++) {
            if (farmer.Fields.get(j).Id != fieldId && name.equalsIgnoreCase(farmer.Fields.get(j).Name)) {
                return true;
            }
        }
        return false;
    }

    public void fieldsSynchronized() {
        for (Map.Entry<Long, Field> entry : this.fields.entrySet()) {
            entry.getValue().FieldState = Field.SynchroState.Synchronized;
        }
        this.saveData();
    }

    public void stationsSynchronized() {
        // Stations are kept only until they are synchronized; then the stored list is emptied.
        this.userData.clearStations();
        this.saveData();
    }

    public List<AListItem> getMaps(long fieldId) {
        List<AListItem> list = new ArrayList<AListItem>();
        Field field = this.getField(fieldId);
        // Returns an empty list unless the field exists and has both a map position and an image
        // list; each image path becomes a Map item sharing one GpsPointEx built from that
        // position.
        if (field != null && field.MapPosition != null && field.Images != null) {
            GpsPointEx currentPos = new GpsPointEx(field.MapPosition);
            for (String path : field.Images) {
                list.add(new dalrozo.agro.dao.Map(path, currentPos));
            }
        }
        return list;
    }

    public List<? extends AListItem> getFertilizations(long fieldId) {
        List<Fertilizer> list = new ArrayList<Fertilizer>();
        Field field = this.getField(fieldId);
        if (field != null && field.Fertilizations != null) {
            // When present, the field's own list is returned, so changes to it reach the stored
            // data.
            list = field.Fertilizations;
        }

        return list;
    }

    public Fertilizer getFertilizer(long fieldId, long fertilizationId) {
        Fertilizer result = null;
        // The field must exist; the result is null when no fertilization has the given id.
        List<Fertilizer> list = this.getField(fieldId).Fertilizations;

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).Id == fertilizationId) {
                return list.get(i);
            }
        }
        return result;
    }

    public long getMaxSampleId() {
        // Advances the counter and returns the new value: with samples up to id 9, the call
        // returns 10 and the next call returns 11.
        return ++this.maxSampleId;
    }
    
    public void setMaxSampleId(long maxId) {
        this.maxSampleId = maxId;
    }
    
    public Collection<? extends AListItem> getMixtures() {
        return this.mixtures.values();
    }
    
    public Mixture getMixture(long mixtureId) {
        return this.mixtures.get(mixtureId);
    }

    public void saveMixture(Mixture m) {
        // Id 0 marks a mixture not yet stored; existing mixtures are edited in place and only
        // saved.
        if (m.Id == 0) {
            m.Id = ++this.maxMixtureId;
            this.userData.getMixtures().add(m);
            this.mixtures.put(m.Id, m);
        }
        this.saveData();
    }

    public void deleteMixture(long id) {
        Mixture mixture = this.mixtures.get(id);
        // Removed from both the stored list and the map, so the two stay in step.
        this.userData.getMixtures().remove(mixture);
        this.mixtures.remove(id);
        this.saveData();
    }

    public void changeMixturesValues(double changePercent) {
        for (Map.Entry<Long, Mixture> entry : this.mixtures.entrySet()) {
            for (MixtureItem mi : entry.getValue().Items) {
                // changePercent works as a multiplier: 1.1 turns a weight of 200 into 220, and 0.9
                // turns it into 180.
                mi.Weight *= changePercent;
            }
        }
        
        this.saveData();
    }

    /**
     * Copies the raw saved file to external storage under the same name prefixed with an
     * underscore. It returns the absolute path on success or the exception message on failure.
     */
    public String saveDataToFile() {
        FileInputStream fis = null;
        FileOutputStream fos = null;
        String result = "";
        try {
            String fileName = new StringBuilder("_").append(this.getFileName()).toString();
            fis = context.openFileInput(this.getFileName());
            
            File file = new File(Environment.getExternalStorageDirectory(), fileName);
            fos = new FileOutputStream(file);
            result = file.getAbsolutePath();
            byte buf[] = new byte[1024];
            int len;
            // Copies in chunks of up to 1024 bytes until read returns -1 at the end of the file.
            while ((len = fis.read(buf)) != -1) {
                fos.write(buf, 0, len);
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = e.getMessage();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
