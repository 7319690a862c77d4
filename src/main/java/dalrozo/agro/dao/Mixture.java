/*
 * A named fertilizer mixture with a value and its items, shown in a list. A tap first stores its
 * Id in Params.get(), then acts on the shared mode. In Fertilization mode it asks whether the
 * mixture counts as clean ingredient and opens FertilizationActivity with the answer. In
 * ChooseMixture mode it closes the current screen, and otherwise it opens MixtureActivity.
 */
package dalrozo.agro.dao;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import dalrozo.agro.R;
import dalrozo.agro.activity.FertilizationActivity;
import dalrozo.agro.activity.MixtureActivity;
import dalrozo.agro.logic.AListItem;
import dalrozo.agro.logic.data.Params;

public class Mixture extends AListItem implements Serializable {

  private static final long serialVersionUID = -738016855957L;

  public long Id;
  public String Name;
  public double Value;
  /**
   * When true, getText shows a fixed no-choice label in place of name and value.
   */
  protected boolean isEmpty = false;

  public List<MixtureItem> Items = new ArrayList<MixtureItem>();

  @Override
  public String getText(Context context) {
    // Name "A" with Value 1.5 gives "A 1.50"; the decimal mark follows the default locale.
    String str = isEmpty ? context.getResources().getString(R.string.label_no_choosen_fertilizer) : String.format("%s %.2f", this.Name, this.Value);

    return str;
  }

  @Override
  public void click(final Context context) {
    Params.get().MixtureId = this.Id;
    // MixtureId is written before this branch, so it is already set when ChooseMixture mode closes
    // the screen; in that mode the context must be an Activity for the cast.
    if (Params.get().Mode == Params.FieldViewMode.Fertilization) {
      showDialog(context);
    } else if (Params.get().Mode == Params.FieldViewMode.ChooseMixture) {
      ((Activity) context).finish();
    } else {
      Intent intent = new Intent(context, MixtureActivity.class);
      context.startActivity(intent);
    }
  }

  public void setIsEmpty(boolean value) {
    this.isEmpty = value;
  }

  protected void showDialog(final Context context) {
    AlertDialog.Builder alert = new AlertDialog.Builder(context);

    alert.setTitle(R.string.caption_mixture_value);
    alert.setMessage(R.string.label_is_mixture_in_clean_ingredient);

    alert.setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int whichButton) {
        goToFertilization(context, true);
      }
    });

    alert.setNegativeButton(R.string.label_no, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int whichButton) {
        goToFertilization(context, false);
      }
    });

    alert.show();
  }

  /**
   * Yes passes true and No passes false under FertilizationActivity.KEY_CLEAN_IGREDIENT.
   */
  protected void goToFertilization(Context context, boolean isClean) {
    Intent intent = new Intent(context, FertilizationActivity.class);
    intent.putExtra(FertilizationActivity.KEY_CLEAN_IGREDIENT, isClean);
    context.startActivity(intent);
  }

}
