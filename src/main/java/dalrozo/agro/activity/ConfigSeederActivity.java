/*
 * Edits the seeder's connection and geometry settings. onCreate copies the stored IP, close
 * distance, X and Y position and width from the Settings singleton into the fields.
 * saveSeederConfiguration validates those fields and stores all five in a single setSeederSettings
 * call. Saving is attempted when instance state is saved and on back press, and any failed check
 * shows a toast and leaves the stored settings unchanged.
 */
package dalrozo.agro.activity;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.Toast;

import java.util.regex.Pattern;

import dalrozo.agro.R;
import dalrozo.agro.logic.data.Settings;

public class ConfigSeederActivity extends ABaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_config_seeder);

        Settings settings = Settings.getInstance();
        ((EditText)findViewById(R.id.etSeederIp)).setText(settings.getSeederIp());

        ((EditText)findViewById(R.id.etSeederCloseDistance)).setText(String.valueOf(settings.getSeederCloseDistance()));

        ((EditText)findViewById(R.id.etSeederPosition_x)).setText(String.valueOf(settings.getSeederPositionX()));
        ((EditText)findViewById(R.id.etSeederPosition_y)).setText(String.valueOf(settings.getSeederPositionY()));
        ((EditText)findViewById(R.id.etSeederWidth)).setText(String.valueOf(settings.getSeederWidth()));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveSeederConfiguration();
    }

    @Override
    public void onBackPressed() {
        // A failed save only shows a toast, and back navigation still goes ahead.
        saveSeederConfiguration();
        super.onBackPressed();
    }

    protected void saveSeederConfiguration() {
        try {
            // Checks run in the order IP, close distance, then width, so only the first failing
            // field is reported.
            String seederIp = ((EditText)findViewById(R.id.etSeederIp)).getText().toString();

            Pattern pattern = Pattern.compile("(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)");
            if (!pattern.matcher(seederIp).matches()) {
                Toast.makeText(this, getString(R.string.message_settings_seeder_ip_wrong), Toast.LENGTH_LONG).show();
                return;
            }

            // Close distance must be 1 to 10 inclusive; non-numeric text throws from parseInt, caught
            // below.
            int closeSeederDistance = Integer.parseInt(((EditText)findViewById(R.id.etSeederCloseDistance)).getText().toString());
            if (closeSeederDistance < 1 || closeSeederDistance > 10) {
                Toast.makeText(this, getString(R.string.message_settings_close_seeder_distance_wrong), Toast.LENGTH_LONG).show();
                return;
            }

            int seederWidth = Integer.parseInt(((EditText)findViewById(R.id.etSeederWidth)).getText().toString());
            // Width must be at least 1, so zero and negative values are rejected; there is no
            // upper bound.
            if (seederWidth < 1) {
                Toast.makeText(this, R.string.message_settings_seeder_width_wrong, Toast.LENGTH_LONG).show();
                return;
            }

            // The positions are only parsed, so negative offsets are accepted.
            int seederPositionY = Integer.parseInt(((EditText)findViewById(R.id.etSeederPosition_y)).getText().toString());
            int seederPositionX = Integer.parseInt(((EditText)findViewById(R.id.etSeederPosition_x)).getText().toString());

            Settings.getInstance().setSeederSettings(seederIp,
                    closeSeederDistance,
                    seederWidth,
                    seederPositionX,
                    seederPositionY);
        } catch (NumberFormatException ex) {
            // An empty or non-numeric field saves nothing.
            Toast.makeText(this, getString(R.string.message_wrong_params), Toast.LENGTH_LONG).show();
        }
    }
}
