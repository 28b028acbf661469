package org.jalmelia.io;

import java.util.Date;

/**
 * Packet
 */
public interface Packet {
	/**
	 * Packet type
	 * 
	 * @return Packet type
	 */
	public Object getType();

	/**
	 * Packet create time
	 * 
	 * @return Packet create time
	 */
	public Date getTime();

	/**
	 * Packet data
	 * 
	 * @return Packet data
	 */
	public byte[] getBytes();

	/**
	 * Packet payload
	 * 
	 * @return Packet payload
	 */
	public String getPayload();

	/**
	 * Indicates the packet was not recognized.
	 * 
	 * @return TRUE if packet isn't recognized
	 */
	public boolean isUnknown();

	/**
	 * Indicates the packet contents are complete.
	 * 
	 * @return TRUE if packet is whole.
	 */
	public boolean isComplete();

	/**
	 * Indicates the packet is a duplicate.
	 * 
	 * @return TRUE if packet is a duplicate
	 */
	public boolean isDuplicate();

	/**
	 * Indicates the packet is NOT bad.
	 * 
	 * @return TRUE if the packet is not bad
	 */
	public boolean isValid();

	public String getError();
}
