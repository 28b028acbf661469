package org.jalmelia.io.aprs.event;

import java.util.EventObject;

import org.jalmelia.io.aprs.AprsStation;

/**
 * Event describing a change of an APRS station in the cache.
 */
public class AprsEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	/**
	 * Type codes for the type field. The constructor does not check that a given type is one of
	 * these three.
	 */
	public static final int DETECTED = 1;

	public static final int MODIFIED = 2;

	public static final int DISPOSED = 3;

	private int type;

	private AprsStation station;

	/**
	 * Constructor
	 * @param source
	 * @param station
	 * @param type
	 */
	public AprsEvent(Object source, AprsStation station, int type) {
		super(source);
		this.type = type;
		this.station = station;
	}

	/**
	 * @return the type
	 */
	public int getType() {
		return type;
	}

	/**
	 * @return the station
	 */
	public AprsStation getStation() {
		return station;
	}

}
