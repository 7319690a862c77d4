package dalrozo.agro.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.dalvotia.CustomMenu;

/**
 * Screen with a CustomMenu: it is made in onCreate with the screen as its listener and filled by
 * loadMenu; the Menu key shows and hides it.
 */
public abstract class AMenuBaseActivity extends ABaseActivity implements CustomMenu.OnMenuItemSelectedListener {

    protected CustomMenu menu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The menu has to exist before loadMenu runs, because subclasses fill it there.
        menu = new CustomMenu(this, this, getLayoutInflater());
        loadMenu();
    }

    protected abstract void loadMenu();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (menu.isShowing()) {
                menu.hide();
            } else {
                menu.show(getWindow().getDecorView());
            }
            // The Menu key is consumed here, so it never reaches the default key handling.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
