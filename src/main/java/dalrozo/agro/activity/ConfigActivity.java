/*
 * Builds the settings screen as a tab host, with one tab per configuration activity started
 * through an explicit Intent. The GPS tab is added first and selected. Seeder and calibration tabs
 * follow only when the Fertilization functionality is available, then debug, colors, info and user
 * tabs. Once all tabs exist, each indicator's height is lowered.
 */
package dalrozo.agro.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TabHost;

import dalrozo.agro.R;

public class ConfigActivity extends TabActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.dialog_config);
		
		Resources localResources = getResources();
		
		TabHost tabHost = getTabHost();
		                          
		TabHost.TabSpec tabSpec = 
			tabHost.newTabSpec("config_gps")
			.setIndicator(localResources.getString(R.string.caption_gps))
			.setContent(new Intent().setClass(this, ConfigGpsActivity.class));
		tabHost.addTab(tabSpec);
		
		// Without this functionality the tab order is GPS, Debug, Colors, Info, User.
		if (ABaseActivity.hasFunctionality(ABaseActivity.Functionality.Fertilization, this)) {
			
			tabSpec = tabHost.newTabSpec("config_seeder")
			.setIndicator(localResources.getString(R.string.caption_seeder))
			.setContent(new Intent().setClass(this, ConfigSeederActivity.class));
			tabHost.addTab(tabSpec);
			
			tabSpec = tabHost.newTabSpec("config_calibration")
			.setIndicator(localResources.getString(R.string.caption_calibration))
			.setContent(new Intent().setClass(this, ConfigCalibrationActivity.class));
			tabHost.addTab(tabSpec);	
			
		}                       
		
		tabSpec = tabHost.newTabSpec("config_debug")
		.setIndicator("Debug")
		.setContent(new Intent().setClass(this, ConfigDebugActivity.class));
		tabHost.addTab(tabSpec);
		
		tabSpec = tabHost.newTabSpec("config_colors")
		.setIndicator(localResources.getString(R.string.caption_colors))
		.setContent(new Intent().setClass(this, ConfigColorsActivity.class));
		tabHost.addTab(tabSpec);	
		
		
		tabSpec = tabHost.newTabSpec("config_info")
		.setIndicator(getString(R.string.caption_info))
		.setContent(new Intent().setClass(this, ConfigInfoActivity.class));
		tabHost.addTab(tabSpec);
		
		tabSpec = tabHost.newTabSpec("config_user")
		.setIndicator(getString(R.string.caption_user))
		.setContent(new Intent().setClass(this, ConfigUserActivity.class));
		tabHost.addTab(tabSpec);
		
		
		// Make the tab indicators lower.
		final int numberOfTabs=tabHost.getTabWidget().getChildCount();
		
		// The height is changed on each indicator's existing LayoutParams object; the value 50 is
		// in pixels, not density-independent units.
		for(int i=0;i<numberOfTabs;i++)
		{
			final View v=tabHost.getTabWidget().getChildAt(i);
		
			final LayoutParams params = v.getLayoutParams();
		
			params.height = 50;
		}

		// Index 0 is the GPS tab because it is always added first.
		tabHost.setCurrentTab(0);
	}
	
}
