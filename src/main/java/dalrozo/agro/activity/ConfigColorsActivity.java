/*
 * Lists ten field color settings, each pairing a label string with a Settings.ColorType, and
 * renders them through ColorListAdapter. The activity keeps no values of its own. On state save
 * and on back press it calls Settings.saveSettings, so whatever Settings holds at that moment is
 * persisted.
 */
package dalrozo.agro.activity;

import android.os.Bundle;
import android.widget.ListView;

import java.util.ArrayList;

import dalrozo.agro.R;
import dalrozo.agro.logic.ColorListAdapter;
import dalrozo.agro.logic.ListColorItem;
import dalrozo.agro.logic.data.Settings;

public class ConfigColorsActivity extends ABaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_list);
		
		ArrayList<ListColorItem> items = new ArrayList<ListColorItem>();
		
		// Items appear in the list in the order they are added here.
		items.add(new ListColorItem(R.string.label_color_field_background, Settings.ColorType.FieldBackground));
		items.add(new ListColorItem(R.string.label_color_field_border, Settings.ColorType.FieldBorder));
		items.add(new ListColorItem(R.string.label_color_field_position, Settings.ColorType.FieldPosition));
		items.add(new ListColorItem(R.string.label_color_field_positionAvg, Settings.ColorType.FieldPositionAvg));
		items.add(new ListColorItem(R.string.label_color_field_positionOut, Settings.ColorType.FieldPositionOut));
		items.add(new ListColorItem(R.string.label_color_field_positionToAdd, Settings.ColorType.FieldPositionToAdd));		
		items.add(new ListColorItem(R.string.label_color_field_sample, Settings.ColorType.FieldSample));
		items.add(new ListColorItem(R.string.label_color_field_sampleMarked, Settings.ColorType.FieldSampleMarked));
		items.add(new ListColorItem(R.string.label_color_field_sampleNearest, Settings.ColorType.FieldSampleNearest));
		items.add(new ListColorItem(R.string.label_color_field_sampleSelected, Settings.ColorType.FieldSampleSelected));
		
		ListView listView = (ListView) findViewById(R.id.lvMain);
		// R.id.lvMain is passed as the adapter's resource id argument.
		listView.setAdapter(new ColorListAdapter(this, R.id.lvMain, items));
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Saving here as well as on back press persists the settings when the activity is left
		// without the back key.
		saveSettings();
	}
	
	@Override
	public void onBackPressed() {
		
		saveSettings();
		
		super.onBackPressed();		
	}
	
	protected void saveSettings() {				
		Settings.getInstance().saveSettings();		
	}
}
