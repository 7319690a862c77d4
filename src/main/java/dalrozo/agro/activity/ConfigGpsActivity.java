/*
 * Edits the GPS collection settings held by the Settings singleton. onCreate fills the fields from
 * the stored values and checks the radio button for the stored collect mode. saveGpsCollectMode
 * validates the fields and writes them back in a single setGpsCollectSettings call. Saving is
 * attempted both when instance state is saved and on back press, so either way of leaving the
 * screen tries to store the edits. Tapping the background layout hides the soft keyboard.
 */
package dalrozo.agro.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import dalrozo.agro.R;
import dalrozo.agro.logic.data.Settings;

public class ConfigGpsActivity extends ABaseActivity {
    protected RadioButton rbCollectManual;
    protected RadioButton rbCollectAuto;
    protected EditText etSecondsCount;
    protected EditText etMetersCount;
    protected EditText etSamplesDistance;
    protected CheckBox cbStartGpsWithApp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_config_gps);

		((LinearLayout) findViewById(R.id.layout)).setOnClickListener(new View.OnClickListener() {
			// The keyboard is hidden only when some view has focus, because the focused view's
			// window token names the input window to close.
			public void onClick(View v) {
				View view = getCurrentFocus();
				if (view != null) {
					InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0x00000002);
				}
			}
		});

        rbCollectManual = (RadioButton)findViewById(R.id.rbManual);
        rbCollectAuto = (RadioButton)findViewById(R.id.rbAuto);
        etSecondsCount = (EditText)findViewById(R.id.etSecondsCount);
        etMetersCount = (EditText)findViewById(R.id.etMetersCount);
        etSamplesDistance = (EditText)findViewById(R.id.etSamplesDistance);
        cbStartGpsWithApp = (CheckBox)findViewById(R.id.cbStartGpsWithApp);

        Settings settings = Settings.getInstance();
        Settings.CollectGpsMode mode = settings.getMode();

        etSecondsCount.setText(String.valueOf(settings.getGpsTimeInterval()));
        etMetersCount.setText(String.valueOf(settings.getGpsDistanceInterval()));
        etSamplesDistance.setText(String.valueOf(settings.getGpsHectarsCountPerSample()));
        cbStartGpsWithApp.setChecked(settings.getGpsStartWithApp());

        RadioGroup rgCollectMode = (RadioGroup)findViewById(R.id.rgCollectMode);
        // The listener is registered before the initial radio button is checked below, so that
        // check fires it and the seconds and meters fields start enabled only in Auto mode. If the
        // stored mode is neither Manual nor Auto, no button gets checked and both fields keep
        // their enabled state from the layout.
        rgCollectMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                etSecondsCount.setEnabled(rbCollectAuto.isChecked());
                etMetersCount.setEnabled(rbCollectAuto.isChecked());
            }
        });

        if (mode == Settings.CollectGpsMode.Manual) {
            rbCollectManual.setChecked(true);
        } else if (mode == Settings.CollectGpsMode.Auto) {
            rbCollectAuto.setChecked(true);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveGpsCollectMode();
    }

    @Override
    public void onBackPressed() {
        // A failed check here only shows a toast and does not stop super.onBackPressed, so the
        // screen still closes and the old settings stay stored.
        saveGpsCollectMode();
        super.onBackPressed();
    }

    protected void saveGpsCollectMode() {
        try {
            // Empty or non-numeric text makes parseInt throw NumberFormatException, caught below.
            int hectarsCountPerSample = Integer.parseInt(etSamplesDistance.getText().toString());
            // The samples value must be 1 to 10 inclusive, so 0 or 11 shows the warning and
            // nothing is saved. The seconds and meters fields are only parsed and get no range
            // check.
            if (hectarsCountPerSample < 1 || hectarsCountPerSample > 10) {
                Toast.makeText(this, getString(R.string.message_settings_samples_count_wrong), Toast.LENGTH_LONG).show();
                return;
            }

            // Manual is the fallback whenever Auto is not checked.
            Settings.CollectGpsMode currMode = Settings.CollectGpsMode.Manual;
            if (rbCollectAuto.isChecked())
                currMode = Settings.CollectGpsMode.Auto;

            Settings.getInstance().setGpsCollectSettings(
                    cbStartGpsWithApp.isChecked(),
                    currMode,
                    Integer.parseInt(etSecondsCount.getText().toString()),
                    Integer.parseInt(etMetersCount.getText().toString()),
                    hectarsCountPerSample);
        } catch (NumberFormatException ex) {
            // An empty or non-numeric field saves nothing.
            Toast.makeText(this, getString(R.string.message_wrong_params), Toast.LENGTH_LONG).show();
        }
    }
}
