/*
 * Drives the login screen. With an empty password it stays open, shows a toast and starts nothing.
 * With a filled password it starts the main screen and finishes itself. A later login screen shows
 * the stored login name again.
 */
package dalrozo.agro.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import dalrozo.agro.AgroTestBase;
import dalrozo.agro.R;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AgroTestBase {

    @Test
    public void loginOpensMainAndIsFilledInNextTime() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText txtLogin = login.findViewById(R.id.txtLogin);
        EditText txtPassword = login.findViewById(R.id.txtPassword);

        txtLogin.setText("farmer");
        login.findViewById(R.id.btnLogin).performClick();
        // The login is filled and the password is empty, so the expected toast is the
        // empty-password message.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.message_login_password_cant_be_empty),
                ShadowToast.getTextOfLatestToast());
        // A refused login must not start any activity.
        assertNull(shadowOf(login).getNextStartedActivity());

        txtPassword.setText("secret");
        login.findViewById(R.id.btnLogin).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The login screen finishes after starting the main screen, so back does not return to it.
        assertTrue(login.isFinishing());

        // Settings are restarted before a second screen is built, so the name it shows is read
        // again rather than kept from the first screen.
        restartSettings();
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("farmer", ((EditText) again.findViewById(R.id.txtLogin)).getText().toString());
    }
}
