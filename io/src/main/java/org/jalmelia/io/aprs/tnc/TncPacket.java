/*
 * Base for packets made by the TNC layer. Every constructor hands AprsPacket a type and a flag
 * that is true exactly when that type is T_UNKNOWN.
 */
package org.jalmelia.io.aprs.tnc;

import org.jalmelia.io.aprs.AprsPacket;

public class TncPacket extends AprsPacket {

    public TncPacket(String payload) {
        super(TncPacketType.T_UNKNOWN, payload, true);
    }

    public TncPacket(final TncPacketType type, final String payload) {
        super(type, payload, TncPacketType.T_UNKNOWN.equals(type));
    }

    public TncPacket(final TncPacketType type, final String payload, final Long time, final boolean isDuplicate) {
        super(type, payload, time, TncPacketType.T_UNKNOWN.equals(type), isDuplicate);
    }

    public TncPacket(final TncPacketType type, final AprsPacket packet) {
        super(type, TncPacketType.T_UNKNOWN.equals(type), packet);
    }

    /**
     * The cast holds for values set by these constructors, since each of them supplies a
     * TncPacketType.
     */
    @Override
    public TncPacketType getType() {
        return (TncPacketType)super.getType();
    }

    /**
     * Re-declaring these protected members in this package lets TncParser, which sits in the same
     * package, call them; setComment writes the inherited comment field directly.
     */
    @Override
    protected void setValid(boolean isValid, Throwable e) {
        super.setValid(isValid, e);
    }

    @Override
    protected void setComment(String comment) {
        this.comment = comment;
    }

}
