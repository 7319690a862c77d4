/*
 * Process-wide holder of the current selection shared between screens: one eagerly created
 * instance, whose public fields are read and written directly through get().
 */
package dalrozo.agro.logic.data;

import dalrozo.agro.dao.GpsPointEx;
import dalrozo.agro.dao.MixtureItem;

public class Params {
    public enum FieldViewMode {
        Drafts,
        Maps,
        Mixtures, 
        Fertilization,
        ChooseMixture
    };

    protected static Params instance = new Params();

    public long FarmerId;
    public long FieldId;
    public String MapPath;
    public GpsPointEx MapPosition;
    public FieldViewMode Mode;
    public long MixtureId;
    public MixtureItem MixtureItem;
    public long FertilizerId;

    protected Params() {

    }

    public static Params get() {
        return instance;
    }
}
