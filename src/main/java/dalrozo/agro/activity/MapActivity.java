/*
 * Shows a field on a map image and tracks the device position on it. init reads the map path and
 * field id from Params, loads the field from DataStorage, and passes its boundary points and map
 * position to the MapView. Location updates that reach onLocationChanged are forwarded to the view
 * as GpsPointEx positions.
 */
package dalrozo.agro.activity;

import android.location.Location;
import android.os.Bundle;

import com.dalvotia.CustomMenuItem;

import java.util.ArrayList;
import java.util.List;

import dalrozo.agro.R;
import dalrozo.agro.dao.Field;
import dalrozo.agro.dao.GpsPointEx;
import dalrozo.agro.logic.Logger;
import dalrozo.agro.logic.data.DataStorage;
import dalrozo.agro.logic.data.Params;
import dalrozo.agro.view.MapView;

public class MapActivity extends AFieldActivity {

	protected MapView mapView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.dialog_field_map);

		mapView = (MapView) findViewById(R.id.fieldView);
		init();

		super.onCreate(savedInstanceState);
	}

	protected void init() {
		try {
			String path = Params.get().MapPath;
			long fieldId = Params.get().FieldId;
			Field field = DataStorage.getInstance().getField(fieldId);
			List<GpsPointEx> points = new ArrayList<GpsPointEx>();
			for (int i = 0; i < field.Location.size(); i++)
				points.add(new GpsPointEx(field.Location.get(i)));
			mapView.setData(path, new GpsPointEx(field.MapPosition), points);
		} catch (Exception ex) {
			Logger.e(ex);
		}
	}

	@Override
	public void onLocationChanged(Location loc) {
		super.onLocationChanged(loc);

		// GpsPointEx takes longitude before latitude; the last two arguments are zero.
		GpsPointEx currPosition = new GpsPointEx(loc.getLongitude(), loc.getLatitude(), 0, 0);
		mapView.positionChanged(currPosition);
	}

	@Override
	public void onBackPressed() {
		close();
		super.onBackPressed();
	}

	@Override
	public void menuItemSelectedEvent(CustomMenuItem selection, boolean longClick) {
	}

	@Override
	protected void loadMenu() {
	}

}
