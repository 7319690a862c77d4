/*
 * Event carrying a provider state and one position fix, with accessors that build a GpsPoint from
 * the longitude and latitude, with or without the time.
 */
package dalrozo.agro.logic.gps;

import java.util.EventObject;

import dalrozo.agro.dao.GpsPoint;
import dalrozo.agro.logic.gps.GpsManager.State;

public class LocationChangedEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private State state;
	private double longitued, latitude;
	private long time;

	public LocationChangedEvent(Object source, State state, double longitued,
			double latitude, long time) {
		super(source);
		this.state = state;
		this.longitued = longitued;
		this.latitude = latitude;
		this.time = time;
	}

	public State getState() {
		return state;
	}

	/**
	 * Each call returns a new GpsPoint without the time.
	 */
	public GpsPoint getPoint() {
		return new GpsPoint( longitued, latitude );
	}
	
	/**
	 * Includes the event time in milliseconds.
	 */
	public GpsPoint getTimePoint() {
		return new GpsPoint( longitued, latitude, time );
	}
}
