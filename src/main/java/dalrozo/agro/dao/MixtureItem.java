/*
 * Holds one weight and opening percentage in a mixture, shown as a list entry with an editing
 * Status. A tap marks it Edit and puts this same object, not a copy, in Params.get().MixtureItem
 * before opening MixtureItemActivity, so edits made there act on this instance.
 */
package dalrozo.agro.dao;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

import dalrozo.agro.R;
import dalrozo.agro.activity.MixtureItemActivity;
import dalrozo.agro.logic.AListItem;
import dalrozo.agro.logic.data.Params;

public class MixtureItem extends AListItem implements Serializable {

  private static final long serialVersionUID = -738876016855957L;

  public static enum Status {
    New, Edit, Save, Remove, Add
  }

  public double Weight;
  public int OpenPercent;

  /**
   * It is null until setStatus or click sets it.
   */
  protected Status status;

  @Override
  public String getText(Context context) {
    String str = String.format(context.getResources().getString(R.string.label_mixture_item_info), this.Weight, this.OpenPercent);
    return str;
  }

  @Override
  public void click(Context context) {
    Intent intent = new Intent(context, MixtureItemActivity.class);

    status = MixtureItem.Status.Edit;
    Params.get().MixtureItem = this;

    context.startActivity(intent);
  }
  
  public void setStatus(Status status) {
    this.status = status;
  }

  public Status getStatus() {
    return status;
  }

}
