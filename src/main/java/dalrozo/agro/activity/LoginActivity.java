/*
 * Logs the user in, or skips the form when Settings already reports a logged-in state, and then
 * hands over to MainActivity. The form is prefilled with the last login and shows the app version.
 * After checks for empty fields and login format, it stores the credentials in Settings before
 * leaving.
 */
package dalrozo.agro.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import dalrozo.agro.R;
import dalrozo.agro.logic.Logger;
import dalrozo.agro.logic.data.DataStorage;
import dalrozo.agro.logic.data.Settings;

public class LoginActivity extends ABaseActivity {
	
	private EditText txtLogin;
	private EditText txtPassword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Context context = getApplicationContext();
		// Settings is initialised with the application context before isLogIn or the stored login
		// is read.
		final Settings settings = Settings.getInstance().init(context);

		if (settings.isLogIn())
			goToMain();
		else {
			setContentView(R.layout.dialog_login);

			txtLogin = (EditText) findViewById(R.id.txtLogin);
			txtPassword = (EditText) findViewById(R.id.txtPassword);

			final Button btnLogin = (Button) findViewById(R.id.btnLogin);
			
			txtLogin.setText(settings.getLastLogin());
			// With a remembered login, focus goes straight to the password field.
			if (settings.getLastLogin() != null && settings.getLastLogin().length() > 0) {
				txtPassword.requestFocus();
			}

			
			PackageInfo pi = null;
			try {
				pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException ex) {
				Logger.e(ex);
			}

			// The version text is set only if package info was found; a failed lookup is only
			// logged.
			if (pi != null)
				((TextView) findViewById(R.id.tvVersion)).setText(String.format("%s (%s)",
					getResources().getString(R.string.caption_application), pi.versionName));

			btnLogin.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Empty login or password is checked first, then the login format. Only when
					// both pass are the credentials saved and the main screen opened.
					if (txtLogin.getText().length() == 0 || txtPassword.getText().length() == 0)
						Toast.makeText(LoginActivity.this, R.string.message_login_password_cant_be_empty, Toast.LENGTH_LONG).show();
					else if (!isLoginValidate(txtLogin.getText().toString()))
						Toast.makeText(LoginActivity.this, R.string.message_bad_login_format, Toast.LENGTH_LONG).show();
					else {
						settings.setNewCredential(txtLogin.getText().toString(), txtPassword.getText().toString());
						goToMain();
					}
				}
			});
		}
	}

	public static boolean isLoginValidate(String login) {
		return true;
	}

	/**
	 * Starts MainActivity, initialises DataStorage with the application context, and finishes, so
	 * Back from the main screen does not lead back to the login form.
	 */
	protected void goToMain() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		DataStorage.getInstance().init(getApplicationContext());
		Settings.getInstance();
		finish();
	}
}
