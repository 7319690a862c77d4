package dalrozo.agro.logic;

import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import dalrozo.agro.dao.GpsPoint;

/**
 * Replays a fixed loop of points through a "fake" test location provider, moving a small step
 * every 700 ms.
 */
public class FakeLocationManager {
	private LocationManager locManager;
	private volatile Thread thread;
	/**
	 * The flag is static, so start() on one instance is ignored while another instance is running.
	 */
	private static boolean run = false;
    final GpsPoint[] p = {
            new GpsPoint(16.967552, 52.397208),
            new GpsPoint(16.96556, 52.398008),
            new GpsPoint(16.962056, 52.397808),
            new GpsPoint(16.962008, 52.397160),
            new GpsPoint(16.963628, 52.396392),
            new GpsPoint(16.964948, 52.395544),
            new GpsPoint(16.965824, 52.394952),
            new GpsPoint(16.967000, 52.395688),
            new GpsPoint(16.966508, 52.395952),
            new GpsPoint(16.967852, 52.396704),
            new GpsPoint(16.967564, 52.397192),
            new GpsPoint(16.965536, 52.398016)            
    };

    public FakeLocationManager(LocationManager service) {
    	locManager = service;
		// The provider is added only if it is missing, because adding an existing test provider
		// throws.
		if(locManager.getProvider("fake")==null){
			locManager.addTestProvider("fake", false, true, false, false, false, false, false, Criteria.POWER_LOW, Criteria.ACCURACY_FINE);
	    }
	    locManager.setTestProviderEnabled("fake", true);
	}
	
	public void start() {
		if (!run) {
			run = true;
		    if(locManager.getProvider("fake")==null){
		        locManager.addTestProvider("fake", false, true, false, false, false, false, false, Criteria.POWER_LOW, Criteria.ACCURACY_FINE);
		    }
		    locManager.setTestProviderEnabled("fake", true);
		    
		    thread = new Thread() {
		            @Override
		            public void run() {
		                    // The loop ends once thread is replaced or cleared by stop(), not only
		                    // on interrupt.
		                    while(thread == Thread.currentThread()){
		                    	try {
		    						Thread.sleep(700);
		    					} catch (InterruptedException e) {
		    						return;
		    					}
		                        setNextLocation();
		                    }
		            }

		    };
		    thread.start();
		}
	 }

	public void stop() {
		if (thread != null) {
			try {
				if (thread.isAlive())
					thread.interrupt();
			} catch (Exception e) {
				
			}
			// run is cleared only when a thread exists, so stop() before start() does nothing.
			thread = null;
			run = false;
		}
	}
    
    protected int __i = 0;
    protected GpsPoint __from;
    protected GpsPoint __to;
    protected double __x = 0.0;
    protected double __y = 0.0;
    protected GpsPoint __dest;
    
    /**
     * Moves __from towards __to by 0.00005 degrees per axis on each call; an axis that has reached
     * its target stops moving.
     */
    protected void setNextLocation() {
        // A new segment starts on the first call or once both axes have reached or passed the
        // target.
        if (__from == null || ((__x < 0.0 && __from.Lo <= __to.Lo) || __x > 0.0 && __from.Lo >= __to.Lo) && ((__y < 0.0 && __from.La <= __to.La) || __y > 0.0 && __from.La >= __to.La)) {
        	if (__from == null) {
        		// __from is a copy, so the += steps below leave the stored points as they are.
        		__from = new GpsPoint(p[0]);
        	}	
        	else {
	            __from = new GpsPoint(__to);
        	}    
            // After the last point the route goes back to p[1], not p[0].
            if (__i >= p.length - 1) {
            	__i = 1;
            	__to = p[__i];
            }    
            else {
            	__to = p[__i + 1];    
            }
            
            // The step sign follows the direction: for example 16.967552 to 16.96556 in longitude
            // gives a step of -0.00005.
            __x = 0.00005;
            if (__from.Lo > __to.Lo) {
            	__x *= -1;
            }    
            __y = 0.00005;
            if (__from.La > __to.La) {
            	__y *= -1;
            }            
            __i++;
        }
        
        if ((__x < 0.0 && __from.Lo > __to.Lo) || (__x > 0.0 && __from.Lo < __to.Lo)) {
        	__from.Lo += __x;
        }	

        if ((__y < 0.0 && __from.La > __to.La) || (__y > 0.0 && __from.La < __to.La)) {
        	__from.La += __y;
        }	
        
        Location loc = new Location("fake");
        loc.setTime(System.currentTimeMillis());
        loc.setLatitude(__from.La);
        loc.setLongitude(__from.Lo);
        // A test provider refuses a location without accuracy and elapsed realtime.
        loc.setAccuracy(1);
        loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        
        locManager.setTestProviderLocation("fake", loc);
    }
}
