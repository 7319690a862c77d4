/*
 * Lets the user change the stored password. Pressing the save button compares the entered current
 * password with the one held by the Settings singleton, and on a match asks Settings to store the
 * new one.
 */
package dalrozo.agro.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import dalrozo.agro.R;
import dalrozo.agro.logic.data.Settings;

public class ConfigUserActivity extends ABaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_config_user);

        ((Button)findViewById(R.id.btnSavePassword)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveNewPassword();
            }
        });
    }

    protected void saveNewPassword() {
        String currPass = ((EditText)findViewById(R.id.txtPassword)).getText().toString();
        String newPass = ((EditText)findViewById(R.id.txtNewPassword)).getText().toString();

        Settings settings = Settings.getInstance();

        // Checks run in order, so empty fields are reported before any mismatch is checked. When
        // changePassword returns false, no message is shown.
        if (currPass.length() == 0 || newPass.length() == 0) {
            Toast.makeText(this, getString(R.string.message_passwords_cant_be_empty), Toast.LENGTH_LONG).show();
        } else if (!currPass.equals(settings.getPassword())) {
            Toast.makeText(this, getString(R.string.message_bad_password), Toast.LENGTH_LONG).show();
        } else if (settings.changePassword(newPass)) {
            Toast.makeText(this, getString(R.string.message_settings_saved), Toast.LENGTH_LONG).show();
        }
    }
}
