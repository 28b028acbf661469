/*
 * Response packet carrying a user and whether it was verified, both set by TncParser through the
 * package-visible setters.
 */
package org.jalmelia.io.aprs.tnc;

public final class TncResponse extends TncPacket {
    private String user;
    private boolean isVerified;

    public TncResponse(final String payload) {
        super(TncPacketType.T_RESPONSE, payload);
    }

    public TncResponse(final String payload, final Long time, final boolean isDuplicate) {
        super(TncPacketType.T_RESPONSE, payload, time, isDuplicate);
    }

    /**
     * The user and the flag are copied only from another TncResponse; otherwise the user stays
     * null and the flag false until they are set.
     */
    public TncResponse(final TncPacket packet) {
        super(TncPacketType.T_RESPONSE, packet);
        if (packet instanceof TncResponse) {
            TncResponse r = (TncResponse)packet;
            this.user = r.user;
            this.isVerified = r.isVerified;
        }
    }

    public String getUser() { return this.user; }

    public boolean isVerified() { return this.isVerified; }

    @Override
    public String toString() {
        // Adds the user and the verified flag as two lines after the base text.
        StringBuffer s = new StringBuffer(super.toString());
        s.append('\n');
        s.append("User: ");
        s.append(this.getUser());
        s.append('\n');
        s.append("Verified? ");
        s.append(this.isVerified);
        return s.toString();
    }

    protected void setUser(final String user) { this.user = user; }

    protected void setVerified(final boolean isVerified) { this.isVerified = isVerified; }

}
