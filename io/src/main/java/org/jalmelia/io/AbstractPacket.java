/*
 * Holds the state shared by packets: type, text payload, time in milliseconds and flags for
 * unknown type, duplicate and validity with an error text. A packet built from another copies its
 * payload, time and flags, and setValid later marks it valid or invalid.
 */
package org.jalmelia.io;

import java.util.Date;

/**
 * AbstractPacket
 */
public abstract class AbstractPacket implements Packet {
	private final Object type;
	private final String payload;
	/**
	 * Milliseconds since the epoch; when null, getTime returns null as well.
	 */
	private Long time;
	private final boolean isUnknown;
	private final boolean isDuplicate;
	private boolean isValid = true;
	private String error;

	public AbstractPacket(Object type, String payload, boolean isUnknown) {
		// Stamps the packet with the current time and marks it not a duplicate.
		this(type, payload, System.currentTimeMillis(), isUnknown, false);
	}

	public AbstractPacket(Object type, String payload, Long time, boolean isUnknown, boolean isDuplicate) {
		this.type = type;
		this.payload = payload;
		this.time = time;
		this.isUnknown = isUnknown;
		this.isDuplicate = isDuplicate;
	}

	/**
	 * Copies payload, time, duplicate flag, validity and error of the given packet.
	 */
	public AbstractPacket(Object type, boolean isUnknown, AbstractPacket packet) {
		this(type, packet.payload, packet.time, isUnknown, packet.isDuplicate);
		this.isValid = packet.isValid;
		this.error = packet.error;
	}

	@Override
	public Object getType() {
		return type;
	}

	@Override
	public Date getTime() {
		// Builds a new Date on each call, so a caller who changes it leaves the stored time as it
		// was.
		return time != null ? new Date(time) : null;
	}

	@Override
	public byte[] getBytes() {
		// Encodes with the platform default charset.
		return payload.getBytes();
	}

	@Override
	public String getPayload() {
		return payload;
	}

	@Override
	public boolean isUnknown() {
		return isUnknown;
	}

	@Override
	public boolean isDuplicate() {
		return isDuplicate;
	}

	@Override
	public boolean isValid() {
		return isValid;
	}

	@Override
	public String getError() {
		return error;
	}

	@Override
	public String toString() {
		StringBuffer s = new StringBuffer("Type: ");
		s.append(getType());
		s.append('\n');
		s.append("Payload: ");
		s.append(getPayload());
		s.append('\n');
		s.append("Time: ");
		s.append(getTime());
		s.append('\n');
		s.append("Valid? ");
		s.append(isValid());
		// The error line appears only while an error text is set.
		if (error != null) {
			s.append('\n');
			s.append("Error: ");
			s.append(error);
		}
		return s.toString();
	}

	protected void setTime(Long time) {
		this.time = time;
	}

	protected void setValid(boolean isValid, Throwable e) {
		// A null Throwable clears the error; otherwise its toString, class name plus message,
		// becomes the error text.
		setValid(isValid, e != null ? e.toString() : null);
	}

	protected void setValid(boolean isValid, String message) {
		this.isValid = isValid;
		this.error = message;
	}
}
