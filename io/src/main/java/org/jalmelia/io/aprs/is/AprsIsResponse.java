package org.jalmelia.io.aprs.is;

/**
 * logresp packet. isVerified records whether the verified or the unverified pattern matched.
 */
public final class AprsIsResponse extends AprsIsPacket {
	private String user;

	private boolean isVerified;

	/**
	 * Constructor
	 * @param payload
	 */
	public AprsIsResponse(String payload) {
		super(AprsIsPacketType.T_RESPONSE, payload);
	}

	/**
	 * Constructor
	 * @param payload
	 * @param time
	 * @param isDuplicate
	 */
	public AprsIsResponse(String payload, Long time, boolean isDuplicate) {
		super(AprsIsPacketType.T_RESPONSE, payload, time, isDuplicate);
	}

	/**
	 * Constructor
	 * @param packet
	 */
	public AprsIsResponse(AprsIsPacket packet) {
		super(AprsIsPacketType.T_RESPONSE, packet);

		// User and flag are copied only from another response. Otherwise user stays null and
		// isVerified false until the setters run.
		if (packet instanceof AprsIsResponse) {
			AprsIsResponse response = (AprsIsResponse) packet;
			user = response.user;
			isVerified = response.isVerified;
		}
	}

	/**
	 * @return the user
	 */
	public String getUser() {
		return user;
	}

	/**
	 * @return the isVerified
	 */
	public boolean isVerified() {
		return isVerified;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer(super.toString());

		buffer.append('\n');
		buffer.append("User: ");
		buffer.append(getUser());
		buffer.append('\n');
		buffer.append("Verified? ");
		buffer.append(isVerified);

		return buffer.toString();
	}

	/**
	 * @param user the user to set
	 */
	protected void setUser(String user) {
		this.user = user;
	}

	/**
	 * @param isVerified the isVerified to set
	 */
	protected void setVerified(boolean isVerified) {
		this.isVerified = isVerified;
	}

}
