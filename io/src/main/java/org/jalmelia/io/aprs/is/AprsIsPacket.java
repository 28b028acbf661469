package org.jalmelia.io.aprs.is;

import org.jalmelia.io.aprs.AprsPacket;

public class AprsIsPacket extends AprsPacket {

	/**
	 * 
	 * Constructor
	 * @param payload
	 */
	public AprsIsPacket(String payload) {
		// T_UNKNOWN packet. The third argument is true here, as it is in every constructor where
		// the type is T_UNKNOWN.
		super(AprsIsPacketType.T_UNKNOWN, payload, true);
	}

	/**
	 * 
	 * Constructor
	 * @param type
	 * @param payload
	 */
	public AprsIsPacket(AprsIsPacketType type, String payload) {
		// The flag passed up is true only for T_UNKNOWN, so the typed subclasses always pass
		// false.
		super(type, payload, AprsIsPacketType.T_UNKNOWN.equals(type));
	}

	/**
	 * 
	 * Constructor
	 * @param type
	 * @param payload
	 * @param time
	 * @param isDuplicate
	 */
	public AprsIsPacket(AprsIsPacketType type, String payload, Long time, boolean isDuplicate) {
		super(type, payload, time, AprsIsPacketType.T_UNKNOWN.equals(type), isDuplicate);
	}

	/**
	 * 
	 * Constructor
	 * @param type
	 * @param packet
	 */
	public AprsIsPacket(AprsIsPacketType type, AprsPacket packet) {
		super(type, AprsIsPacketType.T_UNKNOWN.equals(type), packet);
	}

	/**
	 * 
	 * {@inheritDoc}
	 * @see org.jalmelia.io.aprs.AprsPacket#getType()
	 */
	@Override
	public AprsIsPacketType getType() {
		// The cast holds because every constructor passes an AprsIsPacketType up to the
		// superclass.
		return (AprsIsPacketType) super.getType();
	}

	/**
	 * Override protected members to expose mutator methods to the APRS-IS package.
	 */

	@Override
	protected void setValid(boolean isValid, Throwable e) {
		super.setValid(isValid, e);
	}

	@Override
	protected void setComment(String comment) {
		super.setComment(comment);
	}

}
