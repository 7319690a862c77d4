/*
 * Plain activity that only shows the dialog_temp layout, with no state or other behaviour.
 */
package dalrozo.agro.activity;

import android.app.Activity;
import android.os.Bundle;

import dalrozo.agro.R;

public class TempActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.dialog_temp);
    }
}
