package org.jalmelia.io.aprs.is;

import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;

import org.jalmelia.io.LinkedParser;
import org.jalmelia.io.ParseException;
import org.jalmelia.io.aprs.AprsCache;
import org.jalmelia.io.aprs.AprsPacket;
import org.jalmelia.io.aprs.AprsParser;
import org.jalmelia.io.aprs.event.AprsCacheListener;

/**
 * Turns '#' server lines and 'user ... pass ...' login commands into single APRS-IS packets. Any
 * other payload gives an empty list here.
 */
public final class AprsIsParser extends LinkedParser<AprsPacket> {

	/**
	 * Constructor
	 */
	public AprsIsParser() {
		this(null);
	}

	/**
	 * Constructor
	 * @param cache
	 */
	public AprsIsParser(AprsCache cache) {
		// getCache casts the delegate, which this constructor sets to an AprsParser.
		super(new AprsParser(cache));
	}

	/**
	 * 
	 * @return the cache of the delegate APRS parser
	 */
	public AprsCache getCache() {
		return ((AprsParser) delegate).getCache();
	}

	/**
	 * 
	 * @param listener the cache listener to add
	 */
	public void addListener(AprsCacheListener listener) {
		getCache().addListener(listener);
	}

	/**
	 * 
	 * @param listener the cache listener to remove
	 */
	public void removeListener(AprsCacheListener listener) {
		getCache().removeListener(listener);
	}

	/**
	 * 
	 * {@inheritDoc}
	 * @see org.jalmelia.io.LinkedParser#internalParse(java.lang.String)
	 */
	@Override
	protected List<AprsPacket> internalParse(String payload) throws ParseException {
		Matcher matcher = AprsIsProtocol.P_IDENTIFY.matcher(payload);

		// The empty check must come before charAt(0).
		if (!payload.isEmpty() && (payload.charAt(0) == '#' || matcher.lookingAt())) {
			AprsIsPacket packet = new AprsIsPacket(payload);

			try {
				// lookingAt always starts at the beginning of the input, so calling it again gives
				// the same result and refreshes the groups.
				if (matcher.lookingAt()) {
					packet = createRequest(packet, matcher.group(1), matcher.group(2), new AprsIsParams(payload).getFilter());
				} else if ((matcher = AprsIsProtocol.P_UNVERIFIED.matcher(payload)).lookingAt()) {
					packet = createResponse(packet, matcher.group(1), false, matcher.group(2));
				} else if ((matcher = AprsIsProtocol.P_VERIFIED.matcher(payload)).lookingAt()) {
					packet = createResponse(packet, matcher.group(1), true, matcher.group(2));
				} else {
					// Any other '#' line becomes an event. Its comment is the text after '#',
					// trimmed: '# server ready' gives 'server ready'.
					packet = createEvent(packet, payload.substring(1).trim());
				}
				return Collections.singletonList(packet);
			} catch (Throwable e) {
				// A packet that fails to build is marked invalid and dropped, and the empty list
				// below is returned.
				packet.setValid(false, e);
			}
		}

		return Collections.emptyList();
	}

	/**
	 * 
	 * @param packet
	 * @param comment
	 * @return the event packet
	 */
	public static AprsIsEvent createEvent(AprsIsPacket packet, String comment) {
		AprsIsEvent event = new AprsIsEvent(packet);

		event.setComment(comment);

		return event;
	}

	/**
	 * 
	 * @param packet
	 * @param user
	 * @param passcode
	 * @param filter
	 * @return the request packet
	 */
	public static AprsIsRequest createRequest(AprsIsPacket packet, String user, String passcode, String filter) {
		AprsIsRequest request = new AprsIsRequest(packet);

		request.setUser(user);
		request.setPasscode(passcode);
		request.setFilter(filter);

		return request;
	}

	/**
	 * 
	 * @param packet
	 * @param user
	 * @param isVerified
	 * @param comment
	 * @return the response packet
	 */
	public static AprsIsResponse createResponse(AprsIsPacket packet, String user, boolean isVerified, String comment) {
		AprsIsResponse response = new AprsIsResponse(packet);

		response.setUser(user);
		response.setVerified(isVerified);
		response.setComment(comment);

		return response;
	}

}
