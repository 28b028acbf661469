package org.jalmelia.io.aprs.is;

/**
 * Packet of type T_EVENT. AprsIsParser builds one from a '#' line that is neither a login command
 * nor a logresp line.
 */
public final class AprsIsEvent extends AprsIsPacket {

	/**
	 * 
	 * Constructor
	 * @param payload
	 */
	public AprsIsEvent(String payload) {
		super(AprsIsPacketType.T_EVENT, payload);
	}

	/**
	 * 
	 * Constructor
	 * @param payload
	 * @param time
	 * @param isDuplicate
	 */
	public AprsIsEvent(String payload, Long time, boolean isDuplicate) {
		super(AprsIsPacketType.T_EVENT, payload, time, isDuplicate);
	}

	/**
	 * 
	 * Constructor
	 * @param packet
	 */
	public AprsIsEvent(AprsIsPacket packet) {
		super(AprsIsPacketType.T_EVENT, packet);
	}

}
