package org.jalmelia.io.aprs.is;

import java.util.regex.Matcher;

public class AprsIsParams {
	public static final String EMPTY = "";

	/**
	 * The constructors fall back to these when username or passcode is null.
	 */
	public static final String DEFAULT_USERNAME = "IOAPRS";

	public static final String DEFAULT_PASSCODE = "-1";

	protected String username = DEFAULT_USERNAME;

	protected String passcode = DEFAULT_PASSCODE;

	protected String filter = EMPTY;

	/**
	 * Holds the name, then the version. When it is null or has no name, toString leaves out the
	 * vers clause.
	 */
	protected String[] software = new String[2];

	/**
	 * Constructor
	 */
	public AprsIsParams() {
		// Passes null software, so the login line carries no vers clause.
		this(DEFAULT_USERNAME, DEFAULT_PASSCODE, null, EMPTY);
	}

	/**
	 * Constructor
	 * @param command the login command to parse
	 */
	public AprsIsParams(final String command) {
		// Parses a login line such as 'user N0CALL pass -1 vers App 1.0 filter r/10/20/50'. Fields
		// the patterns do not find keep their defaults, and software then stays a two-slot array
		// of nulls.
		Matcher matcher = AprsIsProtocol.P_IDENTIFY.matcher(command);

		if (matcher.lookingAt()) {
			username = matcher.group(1);
			passcode = matcher.group(2);

			String residue = matcher.group(3).trim();

			// vers is read only when it directly follows pass. filter is read only when it follows
			// pass or vers, so a filter placed before vers is lost.
			matcher = AprsIsProtocol.P_VERSION.matcher(residue);

			if (matcher.lookingAt()) {
				software = new String[] { matcher.group(1), matcher.group(2) };
				residue = matcher.group(3).trim();
			}
			matcher = AprsIsProtocol.P_FILTER.matcher(residue);

			if (matcher.lookingAt()) {
				filter = matcher.group(1);
			}
		}
	}

	/**
	 * Constructor
	 * @param username
	 * @param passcode
	 */
	public AprsIsParams(final String username, final String passcode) {
		this(username, passcode, EMPTY);
	}

	/**
	 * Constructor
	 * @param username
	 * @param passcode
	 * @param filter
	 */
	public AprsIsParams(final String username, final String passcode, final String filter) {
		this(username, passcode, null, filter);
	}

	/**
	 * Constructor
	 * @param username
	 * @param passcode
	 * @param software
	 */
	public AprsIsParams(final String username, final String passcode, String[] software) {
		this(username, passcode, software, EMPTY);
	}

	/**
	 * Constructor
	 * @param username
	 * @param passcode
	 * @param software
	 * @param filter
	 */
	public AprsIsParams(final String username, final String passcode, String[] software, final String filter) {
		this.username = (username == null) ? DEFAULT_USERNAME : username;
		this.passcode = (passcode == null) ? DEFAULT_PASSCODE : passcode;
		this.filter = (filter == null) ? EMPTY : filter;

		// Software must be null or hold a non-empty name and version. Anything else throws
		// IllegalArgumentException.
		if (software == null ||
				(software[0] != null && !software[0].isEmpty() &&
				software[1] != null && !software[1].isEmpty())) {
			this.software = software;
		} else {
			throw new IllegalArgumentException("Software parameters can not be empty");
		}
	}

	/**
	 * Copy Constructor
	 * @param params
	 */
	public AprsIsParams(AprsIsParams params) {
		// Shares the software array with the source. setSoftware replaces the array rather than
		// writing into it, so the copies do not affect each other.
		username = params.username;
		passcode = params.passcode;
		software = params.software;
		filter = params.filter;
	}

	/**
	 * @return the username
	 */
	public final String getUsername() {
		return username;
	}

	/**
	 * @param username the username to set
	 */
	public final void setUsername(String username) {
		this.username = username;
	}

	/**
	 * @return the passcode
	 */
	public final String getPasscode() {
		return passcode;
	}

	/**
	 * @param passcode the passcode to set
	 */
	public final void setPasscode(String passcode) {
		this.passcode = passcode;
	}

	/**
	 * @return the filter
	 */
	public final String getFilter() {
		return filter;
	}

	/**
	 * @param filter the filter to set
	 */
	public final void setFilter(String filter) {
		// Null is stored as is, unlike in the constructors. toString calls isEmpty on the filter,
		// so pass EMPTY to clear it.
		this.filter = filter;
	}

	/**
	 * @return the software[0]
	 */
	public final String getSoftwareName() {
		return software[0];
	}

	/**
	 * @return the software[1]
	 */
	public final String getSoftwareVersion() {
		return software[1];
	}

	/**
	 * @param name the software name to set
	 * @param version the software version to set
	 */
	public final void setSoftware(String name, String version) {
		software = new String[] { name, version };
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		// Example: user N0CALL, passcode -1, software App 1.0 and no filter give 'user N0CALL pass
		// -1 vers App 1.0'. The trim drops the space left by an empty vers or filter.
		String vers = (software == null || software[0] == null) ? EMPTY : String.format(AprsIsProtocol.C_VERSION, (Object[]) software);
		String filter = (this.filter.isEmpty()) ? EMPTY : String.format(AprsIsProtocol.C_FILTER, this.filter);

		return String.format(AprsIsProtocol.C_IDENTIFY, username, passcode, (vers + " " + filter).trim()).trim();
	}

	/**
	 * @return the login command as bytes
	 */
	public byte[] getBytes() {
		// Encodes with the platform default charset.
		return toString().getBytes();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object clone() {
		// Copies through the copy constructor, so the copy shares the software array.
		return new AprsIsParams(this);
	}

}
