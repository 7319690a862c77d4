/*
 * A fertilizer list entry showing name, lead and average value, e.g. Name "N", Lead "K",
 * AverageValue 3.5 gives "N [K] 3.50". A tap records its Id, sets the shared mode to Fertilization
 * and opens ListActivity listing mixtures, where Mixture.click then asks the clean-ingredient
 * question.
 */
package dalrozo.agro.dao;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;
import java.util.List;

import dalrozo.agro.activity.ListActivity;
import dalrozo.agro.logic.AListItem;
import dalrozo.agro.logic.data.Params;

public class Fertilizer extends AListItem implements Serializable {

  private static final long serialVersionUID = -7380168732634955957L;

  public long Id;
  public String Name;
  public String Lead;
  public double AverageValue;
  public List<Sample> Samples;

  @Override
  public String getText(Context context) {
    String str = String.format("%s [%s] %.2f", this.Name, this.Lead, this.AverageValue);

    return str;
  }

  @Override
  public void click(Context context) {
    Intent intent = new Intent(context, ListActivity.class);
    Params.get().FertilizerId = this.Id;
    Params.get().Mode = Params.FieldViewMode.Fertilization;
    intent.putExtra("KEY_MODE", ListActivity.ListType.Mixtures);

    context.startActivity(intent);
  }

}
