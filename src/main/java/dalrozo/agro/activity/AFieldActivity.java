/*
 * Abstract base for screens that show a field map with a zoom control and a location readout.
 * onCreate binds the field, zoom and label views. It routes zoom changes from ZoomView into
 * FieldView and the zoom label. It then registers this activity for location updates, from either
 * a provider named "fake" fed by FakeLocationManager or the GPS provider, as Settings selects.
 * Location and provider callbacks write their status to labInfo and, for provider events, to
 * CustomLogger. close() unregisters the listener and stops the simulator before the activity
 * finishes.
 */
package dalrozo.agro.activity;

import android.content.Context;
import android.content.Intent;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.TextView;

import com.dalvotia.CustomMenu;

import java.util.Locale;

import dalrozo.agro.AgroConfig;
import dalrozo.agro.R;
import dalrozo.agro.logic.FakeLocationManager;
import dalrozo.agro.logic.Logger;
import dalrozo.agro.logic.data.CustomLogger;
import dalrozo.agro.logic.data.Settings;
import dalrozo.agro.view.FieldView;
import dalrozo.agro.view.ZoomView;

public abstract class AFieldActivity
    extends AMenuBaseActivity
    implements LocationListener, GpsStatus.Listener, CustomMenu.OnMenuItemSelectedListener {
	
	protected final String STATE_ZOOM_LEVEL = "state_zoom_level";
	protected final String STATE_GPS_POINTS = "state_gps_points";

	protected FakeLocationManager fakeLocManager;
	protected LocationManager locManager;
	
	protected FieldView fieldView;
	protected ZoomView zoomView;
	protected TextView labZoom;
	protected TextView labInfo;

	protected enum State {
		Started, Stoped, Paused
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		keepOrientation();
		
		// It is to load Settings object in the right time.
		Settings.getInstance();

		fieldView = (FieldView)findViewById(R.id.fieldView);
		labZoom = (TextView)findViewById(R.id.labZoom);
		labInfo = (TextView)findViewById(R.id.labInfo);
		
		zoomView = (ZoomView)findViewById(R.id.zoomView);
		// ZoomView is optional in the layout; when it is absent no zoom handler is installed and
		// onWindowFocusChanged skips the zoom sync.
		if (zoomView != null) {

			// The new zoom index arrives in arg1 and indexes AgroConfig.ZoomValues for the scale
			// label, so arg1 = 2 shows "1 : " followed by ZoomValues[2].
			zoomView.zoomChangeHandler = new Handler() {
				public void handleMessage(Message msg) {
					fieldView.setZoomLevel(msg.arg1);
					String message = 
						String.format("1 : %d", AgroConfig.ZoomValues[msg.arg1]);
					labZoom.setText(message);
				}
			};
		}
		
		try
		{
		    locManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);			
			fakeLocManager = new FakeLocationManager(locManager);
			
			// With simulation on, updates come from the "fake" provider with no minimum time or
			// distance, and FakeLocationManager is started to feed it; otherwise GPS updates are
			// requested with a 100 ms minimum interval and no distance filter.
			if (Settings.getInstance().getSimulateGps()) {				
		    	locManager.requestLocationUpdates("fake", 0, 0, this);
				fakeLocManager.start();
		    } else {		    	
		    	locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 100, 0, this);
		    }		    		    
		} catch (Exception ex) {
			// Any failure while registering is shown in the info label instead of ending the
			// activity.
			labInfo.setText(ex.getMessage());
		}
	}	
	
	@Override 
	public void onWindowFocusChanged(boolean hasWindowFocus)
	{
		super.onWindowFocusChanged(hasWindowFocus);
		
		if (zoomView != null) {
		    // Runs on every focus change, gained or lost; the level FieldView computes is pushed
		    // into the zoom control.
		    int zoomLevel = fieldView.calculateZoomLevel();
		    zoomView.setZoomLevel(zoomLevel, true);		    
		}
	}

	public void onGpsStatusChanged(int event) {
		
		
	}

	public void onLocationChanged(Location loc) {
		
		// Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale; %f
		// prints six decimal places.
		labInfo.setText(String.format(Locale.ENGLISH, "(%f, %f)", loc.getLatitude(), loc.getLongitude()));	    
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        boolean result = false;

        // The menu key toggles the custom menu anchored on the field view and is reported as
        // handled; every other key goes to the base class.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
        	if (menu.isShowing()) {
        	    menu.hide();
        	}
        	else {
        		menu.show(fieldView);
        	}

        	result = true;
            
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        
        return result;
    }

    public void onProviderDisabled(String provider) {
    	
    	CustomLogger.getInstance().Log(CustomLogger.Type.INF, getClass(), "ProviderDisabled");
    	labInfo.setText("ProviderDisabled");
    	
		// After logging, the system location settings screen is opened so the user can turn the
		// provider back on.
		Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS); 
		startActivity(intent);
    }

	public void onProviderEnabled(String provider) {
		  
    	CustomLogger.getInstance().Log(CustomLogger.Type.INF, getClass(), "ProviderEnabled");
    	labInfo.setText("Enabled");
	}

	public void onStatusChanged(String provider, int status, Bundle extra) {
	    
		// Status values other than the three listed leave the label unchanged.
		switch (status) {
			case LocationProvider.OUT_OF_SERVICE:
				CustomLogger.getInstance().Log(CustomLogger.Type.INF, getClass(), "Out of Service");
				labInfo.setText("Out of Service");
				break;
				
		case LocationProvider.TEMPORARILY_UNAVAILABLE :
			CustomLogger.getInstance().Log(CustomLogger.Type.INF, getClass(), "Unavailable");
			labInfo.setText("Temporarily Unavailable");
			break;
			
		case LocationProvider.AVAILABLE :
			CustomLogger.getInstance().Log(CustomLogger.Type.INF, getClass(), "Available");
			labInfo.setText("Available");
			break;
		}		
	}

	/**
	 * A failure while unregistering or stopping the simulator is only logged, so finish() still
	 * runs.
	 */
	protected void close() {		
		try {
			locManager.removeUpdates(this);			
			fakeLocManager.stop();
		} catch (Exception ex) {
			Logger.e(ex);
		}
		finish();
	}	
}
