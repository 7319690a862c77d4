/*
 * Describes a farmer's field: its boundary as GPS points, the Acreage and Ambit that GpsHelper
 * derives from it, samples, images, fertilizations and a sync state. Fields built from a location
 * start as New, setAsChanged moves any other state to Changed, and copyForUpload builds the
 * trimmed copy that Farmer sends for syncing. As a list entry, a tap stores the field's Id in
 * Params.get() and opens a screen chosen by the current view mode.
 */
package dalrozo.agro.dao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import dalrozo.agro.R;
import dalrozo.agro.activity.ListActivity;
import dalrozo.agro.activity.ShowFieldActivity;
import dalrozo.agro.logic.AListItem;
import dalrozo.agro.logic.GpsHelper;
import dalrozo.agro.logic.data.Params;

public class Field extends AListItem implements Serializable {

  public static enum SynchroState {
    New, Changed, Synchronized
  }
  
  private static final long serialVersionUID = 1L;

  public long Id;
  /**
   * Being transient, it is not serialized and reads back as 0 after deserialization.
   */
  public transient long FarmerId;

  public String Name;
  public double Acreage;
  public double Ambit;
  public double WastelandAcreage = 0;

  public List<GpsPoint> Location = new ArrayList<GpsPoint>();
  public GpsPoint MapPosition;

  public List<Sample> Samples = new ArrayList<Sample>();
  public List<String> Images = new ArrayList<String>();

  public List<Fertilizer> Fertilizations = new ArrayList<Fertilizer>();

  public SynchroState FieldState;

  public Field() {
  }

  public Field(long farmerId, List<GpsPoint> location, String name) {
    this.FarmerId = farmerId;
    this.Location = location;
    this.Name = name;
    this.Acreage = GpsHelper.getArea(location);
    this.Ambit = GpsHelper.getAmbit(location);
    this.FieldState = SynchroState.New;
  }

  /**
   * A New field's copy gets Id 0, and every copy is marked Changed. WastelandAcreage, Images,
   * Fertilizations, MapPosition and FarmerId are not copied. The lists are new but share their
   * elements with this field.
   */
  public Field copyForUpload() {
    Field result = new Field();
    result.Id = (FieldState== SynchroState.New)?0:this.Id;
    result.Name = this.Name;
    result.Ambit = this.Ambit;
    result.Acreage = this.Acreage;
    result.Location = new ArrayList<GpsPoint>(this.Location);
    result.Samples = new ArrayList<Sample>(this.Samples);
    result.FieldState = SynchroState.Changed;
    return result;
  }

  @Override
  public String getText(Context context) {
    return Name;
  }

  @Override
  public String getDetails(Context context) {
    return String.format(context.getString(R.string.label_field_info), Acreage, Ambit, WastelandAcreage);
  }

  @Override
  public void click(Context context) {
    Params.FieldViewMode mode = Params.get().Mode;
    // Drafts mode opens ShowFieldActivity and every other mode opens ListActivity, with a KEY_MODE
    // only for Fertilization or Maps.
    Class<? extends Activity> cls = (mode == Params.FieldViewMode.Drafts) ? ShowFieldActivity.class : ListActivity.class;
    Intent intent = new Intent(context, cls);
    if (mode == Params.FieldViewMode.Fertilization)
      intent.putExtra("KEY_MODE", ListActivity.ListType.Fertilizations);
    else if (mode == Params.FieldViewMode.Maps)
      intent.putExtra("KEY_MODE", ListActivity.ListType.Maps);
    Params.get().FieldId = this.Id;
    context.startActivity(intent);
  }

  @Override
  public boolean longClick(Context context) {
    return false;
  }
  
  public void setAsChanged() {
    // A New field stays New so that its upload copy still gets Id 0.
    if (FieldState != SynchroState.New) {
      FieldState = SynchroState.Changed;
    }
  }
}
