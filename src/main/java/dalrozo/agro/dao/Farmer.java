/*
 * Holds one farmer's contact data and that farmer's fields, and acts as a list entry. A tap stores
 * the farmer's Id in the object Params.get() returns and opens ListActivity on the fields. A long
 * press shows address, phone and info in a dialog. For syncing, copyForUpload packs the fields
 * that are not Synchronized, and getChangedFields gives upload copies of only the Changed ones.
 */
package dalrozo.agro.dao;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import dalrozo.agro.R;
import dalrozo.agro.activity.ListActivity;
import dalrozo.agro.logic.AListItem;
import dalrozo.agro.logic.data.Params;

public class Farmer extends AListItem implements Serializable {

  private static final long serialVersionUID = 1L;

  public long Id;
  public String Name;
  public String Address;
  public String Phone;
  public String Info;
  public List<Field> Fields = new ArrayList<Field>();

  protected Params.FieldViewMode mode;

  /**
   * Returns a farmer carrying only the Id and upload copies of each field whose state is not
   * Synchronized (New, Changed or unset); Name, Address, Phone and Info stay null. If no field
   * qualifies the result is null, so callers must check for it.
   */
  public Farmer copyForUpload() {
    Farmer result = new Farmer();
    result.Id = this.Id;
    result.Fields = new ArrayList<Field>();
    for (int i = 0; i < Fields.size(); i++) {
      if (Fields.get(i).FieldState != Field.SynchroState.Synchronized) {
        result.Fields.add(Fields.get(i).copyForUpload());
      }
    }
    if (result.Fields.size() <= 0) {
      result = null;
    }
    return result;
  }

  public void addField(long id, Field field) {
    field.Id = id;
    Fields.add(field);
  }

  public List<Field> getChangedFields() {
    List<Field> result = new ArrayList<Field>();
    for (int i = 0; i < Fields.size(); i++) {
      // New fields are skipped here; a Changed field's copy keeps its Id from copyForUpload, which
      // the next lines reset to 0.
      if (Fields.get(i).FieldState == Field.SynchroState.Changed) {
        Field field = Fields.get(i).copyForUpload();
        field.Id = 0;
        result.add(field);
      }
    }
    return result;
  }

  @Override
  public String getText(Context context) {
    return Name;
  }

  @Override
  public String getDetails(Context context) {
    String result = Address;
    if (Phone != null)
      result += "; " + Phone;
    return result;
  }

  @Override
  public void click(Context context) {
    Intent intent = new Intent(context, ListActivity.class);
    intent.putExtra("KEY_MODE", ListActivity.ListType.Fields);
    Params.get().FarmerId = this.Id;
    context.startActivity(intent);
  }

  @Override
  public boolean longClick(final Context context) {
    final Dialog dialog = new Dialog(context);

    dialog.setContentView(R.layout.subdialog_farmer);
    dialog.setCanceledOnTouchOutside(true);
    dialog.setTitle(this.Name);
    final TextView txtAddress = (TextView) dialog.findViewById(R.id.txtAddress);
    txtAddress.setText(this.Address);
    final TextView txtPhone = (TextView) dialog.findViewById(R.id.txtTelephone);
    txtPhone.setText(this.Phone);
    final TextView txtInfo = (TextView) dialog.findViewById(R.id.txtInfo);
    txtInfo.setText(this.Info);

    dialog.show();
    return true;
  }

  public void setMode(Params.FieldViewMode mode) {
    this.mode = mode;
  }

}
