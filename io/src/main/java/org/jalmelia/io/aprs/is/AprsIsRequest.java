package org.jalmelia.io.aprs.is;

/**
 * Login command packet. AprsIsParser.createRequest fills it from the P_IDENTIFY groups.
 */
public final class AprsIsRequest extends AprsIsPacket {
	private String user;

	private String passcode;

	private String filter;

	/**
	 * Constructor
	 * @param payload
	 */
	public AprsIsRequest(String payload) {
		super(AprsIsPacketType.T_REQUEST, payload);
	}

	/**
	 * Constructor
	 * @param payload
	 * @param time
	 * @param isDuplicate
	 */
	public AprsIsRequest(String payload, Long time, boolean isDuplicate) {
		super(AprsIsPacketType.T_REQUEST, payload, time, isDuplicate);
	}

	/**
	 * Constructor
	 * @param packet
	 */
	public AprsIsRequest(AprsIsPacket packet) {
		super(AprsIsPacketType.T_REQUEST, packet);

		// Fields are copied only from another request. Otherwise they stay null until the setters
		// run.
		if (packet instanceof AprsIsRequest) {
			AprsIsRequest request = (AprsIsRequest) packet;
			user = request.user;
			passcode = request.passcode;
			filter = request.filter;
		}
	}

	/**
	 * @return the user
	 */
	public String getUser() {
		return user;
	}

	/**
	 * @return the passcode
	 */
	public String getPasscode() {
		return passcode;
	}

	/**
	 * @return the filter
	 */
	public String getFilter() {
		return filter;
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
		buffer.append("Passcode: ");
		buffer.append(getPasscode());
		buffer.append('\n');
		buffer.append("Filter: ");
		buffer.append(getFilter());

		return buffer.toString();
	}

	/**
	 * @param user the user to set
	 */
	protected void setUser(String user) {
		this.user = user;
	}

	/**
	 * @param passcode the passcode to set
	 */
	protected void setPasscode(String passcode) {
		this.passcode = passcode;
	}

	/**
	 * @param filter the filter to set
	 */
	protected void setFilter(String filter) {
		this.filter = filter;
	}

}
