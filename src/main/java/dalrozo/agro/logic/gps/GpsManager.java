/*
 * Supplies position fixes to a single registered listener, either from the device GPS provider or,
 * in demo mode, by replaying a fixed route on a background thread. One shared instance is created
 * when the class loads. start() picks the source and close() stops it. The Android provider
 * callbacks keep a State value, and each event carries that state along with longitude, latitude
 * and time.
 */
package dalrozo.agro.logic.gps;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.util.Date;

import dalrozo.agro.dao.GpsPoint;
import dalrozo.agro.logic.Logger;

public class GpsManager implements LocationListener {
	protected static GpsManager gpsManager;
	/**
	 * Static, so start() and close() check it across the whole class; a second start() while
	 * running only replaces the stored context.
	 */
	private static boolean isRunning = false;
	/**
	 * Next index into points. It is kept across close() and start(), so a restarted demo resumes
	 * where it stopped.
	 */
	private int i = 0;
	/**
	 * Volatile so the demo thread sees close() clearing it or a later start() replacing it.
	 */
	private volatile Thread thread;
	// Route replayed in demo mode instead of real GPS fixes
	final GpsPoint[] points = new GpsPoint[] { 
			new GpsPoint( 16.967552, 52.397208 ),
			new GpsPoint( 16.965560, 52.398008 ),
			new GpsPoint( 16.962056, 52.397808 ),
			new GpsPoint( 16.962008, 52.397160 ),
			new GpsPoint( 16.963628, 52.396392 ),
			new GpsPoint( 16.964948, 52.395544 ),
			new GpsPoint( 16.965824, 52.394952 ),
			new GpsPoint( 16.967000, 52.395688 ),
			new GpsPoint( 16.966508, 52.395952 ),
			new GpsPoint( 16.967852, 52.396704 ),
			new GpsPoint( 16.967564, 52.397192 ),
			new GpsPoint( 16.965536, 52.398016 ) };


	static{
		gpsManager = new GpsManager();
	}
	protected LocationManager locationManager;
	/**
	 * Only one listener is held; addListener() replaces it, and fixes are dropped while it is
	 * null.
	 */
	protected LocationChangedListener listener;
	protected Context context;
	protected State state = State.Stopped;
	
	protected GpsManager() {
	}
	
	public static GpsManager getInstance() {
		return gpsManager;
	}
	
	public void start(Context con, boolean demo) {
		context = con;
		if (!isRunning) {
			isRunning = true;
			
			if ( demo ) 
			{
				state = State.Working;
				thread = new Thread() {
					@Override
					public void run() {
						
						// Ends once close() nulls thread or a later start() assigns a new one, so
						// an old loop stops after its current pass.
						while (thread == Thread.currentThread()) {
							try {
								Thread.sleep(100);
							} catch (InterruptedException e) {
								return;
							}
							
							if ( listener != null ) {
								// Wraps around: with 12 points, after index 11 the next fix is
								// index 0 again, about one fix every 100 ms.
								if ( i >= points.length )
									i = 0;
								GpsPoint p = points[i++];
								// Demo fixes carry milliseconds as their time, as real fixes from
								// Location.getTime() do.
								final long time = new Date().getTime();
								listener.locationChanged(new LocationChangedEvent(
										this, state, p.Lo, p.La, time));
							}
						}
					}
				};

				thread.start();
			} else {
				locationManager = (LocationManager) context
						.getSystemService(Context.LOCATION_SERVICE);
				// Asks for GPS fixes at most every 100 ms with no minimum distance; state stays
				// Connecting until the first onLocationChanged.
				locationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, 100, 0, this);
				state = State.Connecting;
			}
		}
	}
	

	public void close() {
		if (isRunning) {
			isRunning = false;
			// The demo thread's loop ends once it is no longer the one named here.
			thread = null;
	
			try {
				// In demo mode locationManager may never have been set; the exception is caught
				// and logged.
				locationManager.removeUpdates(this);
			} catch (Exception e) {
				Logger.e(e);
			}
				
		}
		
		// Runs even when not running, so close() on a stopped manager still sets Stopped.
		state = State.Stopped;
	}

	@Override
	public void onLocationChanged(Location loc) {
		state = State.Working;
		if (listener != null) {
			listener.locationChanged(new LocationChangedEvent(this, state,
					loc.getLongitude(), loc.getLatitude(), loc.getTime()));
		}
		
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		// Opens the system location settings screen through the context given to start().
		state = State.ProviderDisabled;
		Intent intent = new Intent(
				android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		context.startActivity(intent);
	}

	@Override
	public void onProviderEnabled(String provider) {
		state = State.Connecting;
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		// Statuses other than the three listed leave state unchanged.
		switch (status) {
		case android.location.LocationProvider.OUT_OF_SERVICE:
		case android.location.LocationProvider.TEMPORARILY_UNAVAILABLE:
			state = State.OutOfService;
			break;
		case android.location.LocationProvider.AVAILABLE:
			state = State.Connecting;
			break;
		}
	}

	public void addListener(LocationChangedListener listener) {
		this.listener = listener;
	}

	public enum State {
		Connecting, Working, Stopped, ProviderDisabled, OutOfService
	}

}
