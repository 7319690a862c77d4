/*
 * Edits debug settings: the GPS and servomotor simulation flags and the service and map addresses,
 * loaded from Settings into the controls on create. All four values are written back together
 * through Settings.saveDebug on state save and on back press. One button resets both addresses to
 * built-in defaults, and another dumps DataStorage data to a file and reports its name.
 */
package dalrozo.agro.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import dalrozo.agro.R;
import dalrozo.agro.logic.data.DataStorage;
import dalrozo.agro.logic.data.Settings;

public class ConfigDebugActivity extends ABaseActivity {

	protected CheckBox cbSimulateGps;
	protected CheckBox cbSimulateServomotor;
	protected EditText etServiceUrl;
	protected EditText etMapUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.dialog_config_debug);
		
		final Settings settings = Settings.getInstance();
		               
		cbSimulateGps = (CheckBox)findViewById(R.id.cbSimulateGps);
		cbSimulateGps.setChecked(settings.getSimulateGps());	
		
		cbSimulateServomotor = (CheckBox)findViewById(R.id.cbSimulateServomotor);
		cbSimulateServomotor.setChecked(settings.getSimulateServomotor());	
		
		etServiceUrl = (EditText)findViewById(R.id.etServiceUrl);
		etServiceUrl.setText(settings.getServiceUrl());
		
		etMapUrl = (EditText)findViewById(R.id.etMapUrl);
		etMapUrl.setText(settings.getMapUrl());
		
		Button button = (Button)findViewById(R.id.resetServiceUrlButton);
		button.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				
				// The stored simulation flags are passed instead of the checkbox states; the
				// checkboxes keep what they show, and those values are written on the next save.
				settings.saveDebug(
						settings.getSimulateGps(), 
						settings.getSimulateServomotor(), 
						"api.fieldservice.example:8001", 
						"api.fieldservice.example");
				
				// The fields are reloaded from Settings so they show exactly what was stored.
				etServiceUrl.setText(settings.getServiceUrl());
				etMapUrl.setText(settings.getMapUrl());
			}
		});
		
		button = (Button)findViewById(R.id.saveDataButton);
		button.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
			
				String filename = DataStorage.getInstance().saveDataToFile();
				// When no file name is returned, no message is shown.
				if (filename != null) {
					Toast.makeText(ConfigDebugActivity.this, "Stoworzono plik: " + filename, Toast.LENGTH_LONG).show();
				}
			}
		});
	}	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		saveSettings();
	}

	@Override
	public void onBackPressed() {
		
		saveSettings();
		
		super.onBackPressed();		
	}
	
	protected void saveSettings() {
		
		String serviceUrl = etServiceUrl.getText().toString();
		String mapUrl = etMapUrl.getText().toString();
		
		// Both addresses are stored as typed, with no validation.
		Settings.getInstance().saveDebug(cbSimulateGps.isChecked(), cbSimulateServomotor.isChecked(), serviceUrl, mapUrl);
	}
}
