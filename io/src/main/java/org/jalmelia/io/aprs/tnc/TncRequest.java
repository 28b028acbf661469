/*
 * Request packet carrying a user, a passcode and a filter; TncParser fills these through the
 * protected setters, which code in the same package can reach.
 */
package org.jalmelia.io.aprs.tnc;

public final class TncRequest extends TncPacket {
    private String user;
    private String passcode;
    private String filter;

    public TncRequest(final String payload) {
        super(TncPacketType.T_REQUEST, payload);
    }

    public TncRequest(final String payload, final Long time, final boolean isDuplicate) {
        super(TncPacketType.T_REQUEST, payload, time, isDuplicate);
    }

    /**
     * When the source is itself a TncRequest, its three fields are carried over; from a plain
     * TncPacket they stay null until they are set.
     */
    public TncRequest(final TncPacket packet) {
        super(TncPacketType.T_REQUEST, packet);
        if (packet instanceof TncRequest) {
            TncRequest r = (TncRequest)packet;
            this.user = r.user;
            this.passcode = r.passcode;
            this.filter = r.filter;
        }
    }

    public String getUser() { return this.user; }

    public String getPasscode() { return this.passcode; }

    public String getFilter() { return this.filter; }

    @Override
    public String toString() {
        // Adds one line each for user, passcode and filter after the base text, printing "null"
        // for any field that is unset.
        StringBuffer s = new StringBuffer(super.toString());
        s.append('\n');
        s.append("User: ");
        s.append(this.getUser());
        s.append('\n');
        s.append("Passcode: ");
        s.append(this.getPasscode());
        s.append('\n');
        s.append("Filter: ");
        s.append(this.getFilter());
        return s.toString();
    }

    protected void setUser(final String user) { this.user = user; }

    protected void setPasscode(final String passcode) { this.passcode = passcode; }

    protected void setFilter(final String filter) { this.filter = filter; }

}
