/*
 * Turns one payload string into a list of packets, or throws ParseException.
 */
package org.jalmelia.io;

import java.util.List;

/**
 * Parser
 */
public interface Parser<T extends Packet> {
	public List<T> parse(String payload) throws ParseException;
}
