/*
 * Feeds simulated GPS fixes into a test location provider named "fake" by walking a fixed route.
 * The constructor registers and enables the provider. start launches a thread that calls
 * setNextLocation every 700 ms, and stop interrupts it and clears the thread field, which also
 * ends the loop. The run flag is static, so while one instance is running, start on any other
 * instance does nothing until stop resets it.
 */
package dalrozo.agro.logic;

import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import dalrozo.agro.dao.GpsPoint;

public class FakeLocationManager {
	private LocationManager locManager;
	/**
	 * Volatile so the worker sees stop() setting it to null and leaves its loop.
	 */
	private volatile Thread thread;
	private static boolean run = false;
    final GpsPoint[] route = {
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
		// The provider is added only when absent, so a later instance reuses the one already
		// registered.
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
		                    // Ends once stop() nulls the field, even if the interrupt did not land
		                    // during the sleep.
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
			thread = null;
			run = false;
		}
	}
    
    /**
     * Walk state: position is the current fix, target is the route point being approached, and
     * stepLo/stepLa are the signed per-tick increments.
     */
    protected int routeIndex = 0;
    protected GpsPoint position;
    protected GpsPoint target;
    protected double stepLo = 0.0;
    protected double stepLa = 0.0;
    
    /**
     * Moves position towards target by 0.00005 degrees per axis on each call; an axis that has
     * reached its target stops moving.
     */
    protected void setNextLocation() {
        // Picks a new target on the first call, when position is null and the check short-circuits
        // before any field access. It also picks one once both axes have met or passed the target
        // in the direction of their steps.
        if (position == null || ((stepLo < 0.0 && position.Lo <= target.Lo) || stepLo > 0.0 && position.Lo >= target.Lo) && ((stepLa < 0.0 && position.La <= target.La) || stepLa > 0.0 && position.La >= target.La)) {
        	if (position == null) {
        		// position is a copy, so the += steps below leave the stored points as they are.
        		position = new GpsPoint(route[0]);
        	}	
        	else {
	            position = new GpsPoint(target);
        	}    
            // After the last point the route goes back to route[1], not route[0].
            if (routeIndex >= route.length - 1) {
            	routeIndex = 1;
            	target = route[routeIndex];
            }    
            else {
            	target = route[routeIndex + 1];    
            }
            
            // Each axis moves 0.00005 degrees per tick toward the target. For example, the first
            // leg's Lo gap of 0.001992 takes 40 ticks, about 28 s at 700 ms each.
            stepLo = 0.00005;
            if (position.Lo > target.Lo) {
            	stepLo *= -1;
            }    
            stepLa = 0.00005;
            if (position.La > target.La) {
            	stepLa *= -1;
            }            
            routeIndex++;
        }
        
        // An axis whose last step overshot stops here and waits, and the snap to target above then
        // removes the overshoot.
        if ((stepLo < 0.0 && position.Lo > target.Lo) || (stepLo > 0.0 && position.Lo < target.Lo)) {
        	position.Lo += stepLo;
        }	

        if ((stepLa < 0.0 && position.La > target.La) || (stepLa > 0.0 && position.La < target.La)) {
        	position.La += stepLa;
        }	
        
        Location loc = new Location("fake");
        loc.setTime(System.currentTimeMillis());
        loc.setLatitude(position.La);
        loc.setLongitude(position.Lo);
        // A test provider refuses a location without accuracy and elapsed realtime.
        loc.setAccuracy(1);
        loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        
        locManager.setTestProviderLocation("fake", loc);
    }
}
