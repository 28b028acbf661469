/*
 * A plain packet, stamped with its creation time, that always reports itself complete.
 */
package org.jalmelia.io;

/**
 * DefaultPacket
 */
public class DefaultPacket extends AbstractPacket {

	public DefaultPacket(Object type, String payload, boolean isUnknown) {
		super(type, payload, isUnknown);
	}

	@Override
	public boolean isComplete() {
		return true;
	}
}
