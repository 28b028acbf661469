package org.jalmelia.io.event;

import java.util.EventObject;

import org.jalmelia.io.Packet;

/**
 * A packet received or transmitted by a protocol, which is the source of the event.
 */
public class PacketEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	private final Packet packet;

	public PacketEvent(Object source, Packet packet) {
		super(source);
		this.packet = packet;
	}

	public Packet getPacket() {
		return packet;
	}
}
