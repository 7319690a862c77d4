package dalrozo.agro.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dalrozo.agro.AgroTestBase;
import dalrozo.agro.R;

@RunWith(RobolectricTestRunner.class)
public class ConfigActivityTest extends AgroTestBase {

    /** The screen that the configuration tab with the tag shows. */
    static Activity tab(String tag) {
        TabHost tabs = Robolectric.buildActivity(ConfigActivity.class).setup().get().getTabHost();
        Intent content = shadowOf(shadowOf(tabs).getSpecByTag(tag)).getContentAsIntent();
        return next(content).setup().get();
    }

    @Test
    public void tabsOpenTheirSettings() throws Exception {
        login(LOGIN, PASSWORD);
        TabHost tabs = Robolectric.buildActivity(ConfigActivity.class).setup().get().getTabHost();
        String[] tags = { "config_gps", "config_seeder", "config_calibration", "config_debug", "config_colors", "config_info", "config_user" };
        String[] captions = { string(R.string.caption_gps), string(R.string.caption_seeder), string(R.string.caption_calibration),
                "Debug", string(R.string.caption_colors), string(R.string.caption_info), string(R.string.caption_user) };
        Class<?>[] screens = { ConfigGpsActivity.class, ConfigSeederActivity.class, ConfigCalibrationActivity.class,
                ConfigDebugActivity.class, ConfigColorsActivity.class, ConfigInfoActivity.class, ConfigUserActivity.class };
        for (int i = 0; i < tags.length; i++) {
            TabHost.TabSpec spec = shadowOf(tabs).getSpecByTag(tags[i]);
            assertEquals(captions[i], shadowOf(spec).getIndicatorLabel());
            assertEquals(screens[i].getName(), shadowOf(spec).getContentAsIntent().getComponent().getClassName());
        }

        TextView caption = tab("config_info").findViewById(R.id.tvApplication);
        assertEquals("Agro (1.0)", caption.getText().toString());
    }
}
