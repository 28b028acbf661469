/*
 * Packet of type T_EVENT; TncParser builds it through the copy constructor for '#' lines matched
 * by no other pattern.
 */
package org.jalmelia.io.aprs.tnc;

public final class TncEvent extends TncPacket {

    public TncEvent(final String payload) {
        super(TncPacketType.T_EVENT, payload);
    }

    public TncEvent(final String payload, final Long time, final boolean isDuplicate) {
        super(TncPacketType.T_EVENT, payload, time, isDuplicate);
    }

    public TncEvent(final TncPacket packet) {
        super(TncPacketType.T_EVENT, packet);
    }

}
