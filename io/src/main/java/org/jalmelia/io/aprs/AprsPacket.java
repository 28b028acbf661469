/*
 * APRS packet base that adds a free-text comment to AbstractPacket and treats every packet as
 * complete, a rule that subclasses such as AprsPosition narrow.
 */
package org.jalmelia.io.aprs;

import org.jalmelia.io.AbstractPacket;

public class AprsPacket extends AbstractPacket {
    protected String comment;

    public AprsPacket(Object type, String payload, boolean isUnknown) {
        super(type, payload, isUnknown);
    }
    public AprsPacket(Object type, String payload, Long time, boolean isUnknown, boolean isDuplicate) {
        super(type, payload, time, isUnknown, isDuplicate);
    }
    public AprsPacket(Object type, boolean isUnknown, AprsPacket packet) {
        super(type, isUnknown, packet);
        // The copy also takes over the source packet's comment.
        this.comment = packet.comment;
    }

    public boolean isComplete() {
        return true;
    }

    public String getComment() {
        return comment;
    }

    public String toString() {
        StringBuffer s = new StringBuffer(super.toString());
        s.append('\n');
        s.append("Comment: ");
        s.append(getComment());
        return s.toString();
    }

    /**
     * These overrides delegate to AbstractPacket, so classes in this package can reach the
     * validity setters, as AprsParser does when it rejects a payload.
     */
    protected void setValid(boolean isValid, Throwable e) {
        super.setValid(isValid, e);
    }

    protected void setValid(boolean isValid, String message) {
        super.setValid(isValid, message);
    }

    protected void setComment(String comment) {
        this.comment = comment;
    }
}
