/*
 * A list entry for a stored map file at a given position; a tap puts its path and position into
 * Params.get() and opens MapActivity.
 */
package dalrozo.agro.dao;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

import dalrozo.agro.activity.MapActivity;
import dalrozo.agro.logic.AListItem;
import dalrozo.agro.logic.data.Params;

public class Map extends AListItem implements Serializable {

  private static final long serialVersionUID = 1L;

  protected String path;
  protected String name;
  protected GpsPointEx mapPosition;

  public Map(String path, GpsPointEx mapPosition) {
    this.path = path;
    this.mapPosition = mapPosition;
    // The path must contain a '-' before its last '.'. The name runs from the first '-', included,
    // up to the last '.', so "a-b.png" shows as "-b".
    this.name = path.substring(path.indexOf("-"), path.lastIndexOf(".")) ;
  }

  @Override
  public String getText(Context context) {
    return name;
  }

  @Override
  public void click(Context context) {
    Intent intent = new Intent(context, MapActivity.class);
    Params.get().MapPath = this.path;
    Params.get().MapPosition = this.mapPosition;
    context.startActivity(intent);
  }

  @Override
  public boolean longClick(Context context) {
    return false;
  }

}
