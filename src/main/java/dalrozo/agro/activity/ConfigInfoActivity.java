/*
 * Shows an about screen with the application caption and the installed package's version name in
 * parentheses, such as "caption (1.2)", plus fixed web and developer text. A failed version lookup
 * is logged.
 */
package dalrozo.agro.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import dalrozo.agro.R;
import dalrozo.agro.logic.Logger;

public class ConfigInfoActivity extends ABaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_config_info);

        PackageInfo pi = null;
        try {
            // Flags of 0 ask only for the basic package info, which includes versionName.
            pi = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException ex) {
            Logger.e(ex);
        }
        ((TextView) findViewById(R.id.tvApplication)).setText(String.format("%s (%s)",
                getResources().getString(R.string.caption_application), pi.versionName));
        ((TextView) findViewById(R.id.tvWebAddress)).setText("www.app-site.example/");
        ((TextView) findViewById(R.id.tvDeveloper)).setText("developer.example");
    }
}
