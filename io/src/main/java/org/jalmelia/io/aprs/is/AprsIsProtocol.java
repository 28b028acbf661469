/*
 * Runs an APRS-IS login through a state machine built on FsmProtocol, with AprsIsParser turning
 * received lines into packets held in an AprsCache whose listeners are registered through this
 * class. Opening clears every state and fires OPEN. The OPEN to WAITING transition triggers the
 * listener made in createFsm, which sends the login line built from the current params. Input
 * lines starting with '#' then move WAITING to VERIFIED or UNVERIFIED, depending on which logresp
 * pattern they match, and CLOSE returns each state to idle. AprsIsParams and AprsIsParser reuse
 * the regex and format constants declared here.
 */
package org.jalmelia.io.aprs.is;

import java.io.IOException;
import java.util.Map;
import java.util.regex.Pattern;

import org.jalmelia.fsm.Fsm;
import org.jalmelia.fsm.FsmAction;
import org.jalmelia.fsm.FsmException;
import org.jalmelia.fsm.FsmMatcherAction;
import org.jalmelia.fsm.FsmState;
import org.jalmelia.fsm.FsmTransition;
import org.jalmelia.fsm.event.FsmEvent;
import org.jalmelia.fsm.event.FsmListener;
import org.jalmelia.io.Connection;
import org.jalmelia.io.aprs.APRS;
import org.jalmelia.io.aprs.AprsCache;
import org.jalmelia.io.aprs.AprsPacket;
import org.jalmelia.io.aprs.event.AprsCacheListener;
import org.jalmelia.io.fsm.FsmProtocol;
import org.jalmelia.io.fsm.FsmProtocolState;

public final class AprsIsProtocol extends FsmProtocol<AprsPacket, AprsIsParser> {
	public static final String S_IDLE = "IDLE";
	public static final String A_CLOSE = "CLOSE";

	public static final String S_OPEN = "OPEN";
	public static final String A_OPEN = "OPEN";

	public static final String S_WAITING = "WAITING";

	public static final String S_UNVERIFIED = "UNVERIFIED";
	public static final String S_VERIFIED = "VERIFIED";

	/**
	 * Groups are user, passcode and the rest, so "user ABC pass -1 vers app 1.0" gives "ABC", "-1"
	 * and " vers app 1.0".
	 */
	public static final String A_IDENTIFY = "user\\s*(.[^\\s]*)\\s*pass\\s*(.[^\\s]*)(.*|)";
	public static final String L_IDENTIFY = "IDENTIFY";
	public static final String C_IDENTIFY = "user %1$1s pass %2$1s %3$1s";
	public static final Pattern P_IDENTIFY = APRS.pattern(A_IDENTIFY);

	public static final String A_VERSION = "vers\\s*(.[^\\s]*)\\s*(.[^\\s]*)(.*|)";
	public static final String C_VERSION = "vers %1$1s %2$1s";
	public static final Pattern P_VERSION = APRS.pattern(A_VERSION);

	/**
	 * Group 1 captures only the first whitespace-free token after "filter", and anything after it
	 * lands in group 2.
	 */
	public static final String A_FILTER = "filter\\s*(.[^\\s]*)(.*|)";
	public static final String C_FILTER = "filter %1$1s";
	public static final Pattern P_FILTER = APRS.pattern(A_FILTER);

	public static final String A_RESPONSE = "^#.*";
	public static final Pattern P_RESPONSE = APRS.pattern(A_RESPONSE);

	public static final String L_RESPONSE = "RESPONSE";
	/**
	 * The pattern needs whitespace directly before "verified", so it does not match an
	 * "unverified" line. "# logresp ABC verified, server S1" yields "ABC" and ", server S1",
	 * keeping the comma.
	 */
	public static final String A_VERIFIED = "^#\\slogresp\\s(.*)\\sverified(.*)";
	public static final Pattern P_VERIFIED = APRS.pattern(A_VERIFIED);
	/**
	 * Unlike the verified pattern, this one consumes the comma, so "# logresp ABC unverified,
	 * server S1" yields "ABC" and " server S1".
	 */
	public static final String A_UNVERIFIED = "^#\\slogresp\\s(.*)\\sunverified,(.*)";
	public static final Pattern P_UNVERIFIED = APRS.pattern(A_UNVERIFIED);

	// Parameters for this protocol
	private AprsIsParams params = new AprsIsParams();

	/**
	 * 
	 * Constructor
	 */
	public AprsIsProtocol() {
		// The no-argument form builds its parser with a null cache.
		super(new char[] { }, new char[] { '\r', '\n', }, new AprsIsParser());
	}

	/**
	 * 
	 * Constructor
	 * @param cache
	 */
	public AprsIsProtocol(AprsCache cache) {
		super(new char[] { }, new char[] { '\r', '\n', }, new AprsIsParser(cache));
	}

	/**
	 * 
	 * @return the cache of the parser
	 */
	public AprsCache getCache() {
		return parser.getCache();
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
	 * @return the params
	 */
	public AprsIsParams getParams() {
		return params;
	}

	/**
	 * @param params the params to set
	 * @return the previous params
	 */
	public AprsIsParams setParams(AprsIsParams params) {
		AprsIsParams old = this.params;

		// identify reads this field only at the OPEN to WAITING change. Setting it before that
		// alters the login sent, and it must not be null by then.
		this.params = params;

		return old;
	}

	/**
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public boolean addListener(FsmListener listener) {
		return getFsm().addListener(listener);
	}

	/**
	 * 
	 * {@inheritDoc}
	 */
	@Override
	public boolean removeListener(FsmListener listener) {
		return getFsm().removeListener(listener);
	}

	/**
	 * 
	 * {@inheritDoc}
	 * @see org.jalmelia.io.fsm.FsmProtocol#handle(org.jalmelia.io.Connection, java.lang.String, boolean, java.lang.Object[])
	 */
	@Override
	protected boolean handle(final Connection<AprsPacket> connection, String tokens, boolean isInput, Object...params) throws FsmException {
		// Only input lines starting with '#' reach the state machine. Every other line returns
		// false without touching it.
		if (isInput && tokens.startsWith("#")) {
			return super.handle(connection, tokens, isInput, params);
		}

		return false;
	}

	/**
	 * 
	 * {@inheritDoc}
	 * @see org.jalmelia.io.fsm.FsmProtocol#createState(java.lang.String, boolean)
	 */
	@Override
	protected FsmProtocolState createState(String name, boolean isParse) {
		// Both arguments are ignored, so every call yields an initial state named IDLE.
		return new FsmProtocolState(S_IDLE, true, size);
	}

	/**
	 * 
	 * {@inheritDoc}
	 * @see org.jalmelia.io.fsm.FsmProtocol#createFsm(org.jalmelia.io.fsm.FsmProtocolState)
	 */
	@Override
	protected Fsm createFsm(FsmProtocolState idle) {
		Fsm fsm = new Fsm(idle);

		// The chain links IDLE to OPEN on OPEN, OPEN to WAITING on the identify matcher, and
		// WAITING to VERIFIED on a verified response. OPEN and WAITING return to idle on CLOSE,
		// and the last setNextState sends VERIFIED back to idle.
		idle.addTransitions(fsm,
				new FsmTransition(new FsmAction(A_OPEN)))
		.setNextState(new FsmProtocolState(S_OPEN, idle))
				.addTransitions(fsm,
						new FsmTransition(idle, new FsmAction(A_CLOSE)),
						new FsmTransition(new FsmMatcherAction(A_IDENTIFY, L_IDENTIFY, P_RESPONSE)))
				.setNextState(new FsmProtocolState(S_WAITING, idle))
				.addTransitions(fsm,
						new FsmTransition(idle, new FsmAction(A_CLOSE)),
						new FsmTransition(new FsmMatcherAction(A_VERIFIED, L_RESPONSE, P_VERIFIED)))
				.setNextState(new FsmProtocolState(S_VERIFIED, idle))
				.addTransitions(fsm,
						new FsmTransition(new FsmAction(A_CLOSE)))
				.setNextState(idle);

		// Adds the UNVERIFIED branch from WAITING. This repeats a CLOSE transition to idle on that
		// state.
		fsm.getState(S_WAITING)
				.addTransitions(fsm,
						new FsmTransition(idle, new FsmAction(A_CLOSE)),
						new FsmTransition(new FsmMatcherAction(A_UNVERIFIED, L_RESPONSE, P_UNVERIFIED)))
				.setNextState(new FsmProtocolState(S_UNVERIFIED, idle))
				.addTransitions(fsm, new FsmTransition(new FsmAction(A_CLOSE)))
				.setNextState(idle);

		fsm.addListener(new FsmListener() {
			@Override
			public void onChanged(FsmEvent e) throws FsmException {
				// The cast assumes the event's first parameter is the Connection. Any other value
				// fails the cast before the login is sent.
				if (S_OPEN.equals(e.getPreviousStateName()) && S_WAITING.equals(e.getCurrentStateName())) {
					// When changing from the open state to the Waiting state attempt
					// to identify to the APRS Internet Service
					identify((Connection<AprsPacket>) e.getParams()[0]);
				}
			}

		});

		return fsm;
	}

	/**
	 * 
	 * {@inheritDoc}
	 * @see org.jalmelia.io.AbstractProtocol#internalOpen(org.jalmelia.io.Connection, java.util.Map)
	 */
	@Override
	protected boolean internalOpen(Connection<AprsPacket> connection, Map<String, ? extends Object> options) throws IOException {
		Fsm fsm = getFsm();

		// The cast holds only because createState and createFsm create every state as an
		// FsmProtocolState.
		for (FsmState state : fsm.getStates()) {
			((FsmProtocolState) state).clearAll();
		}

		try {
			// The FsmException thrown here is caught just below, so a missing OPEN transition, as
			// when the machine is not idle, surfaces as IOException.
			if (!fsm.execute(A_OPEN)) {
				throw new FsmException("No transition for action: " + A_OPEN);
			}
		} catch (FsmException e) {
			throw new IOException("Failed to set " + A_OPEN + " state", e);
		}

		return true;
	}

	/**
	 * 
	 * {@inheritDoc}
	 * @see org.jalmelia.io.AbstractProtocol#internalClose(org.jalmelia.io.Connection)
	 */
	@Override
	protected void internalClose(Connection<AprsPacket> connection) throws IOException {
		try {
			// The boolean result is ignored, so closing a state without a CLOSE transition, such
			// as idle, does not throw.
			getFsm().execute(A_CLOSE);
		} catch (FsmException e) {
			throw new IOException("Transition to S_IDLE failed.", e);
		}
	}

	/**
	 * Sends the login command built from the params.
	 * @param connection
	 * @throws FsmException
	 */
	private void identify(Connection<AprsPacket> connection) throws FsmException {
		// With default params, software is null and the filter is empty, so the trimmed command is
		// "user IOAPRS pass -1".
		String cmd = params.toString();

		try {
			transmit(connection, cmd.getBytes(), false);
		} catch (IOException e) {
			throw new FsmException("Failed to transmit [" + cmd + "]", e);
		}
	}

}
