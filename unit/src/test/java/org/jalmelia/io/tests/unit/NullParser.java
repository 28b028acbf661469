/*
 * Parser that returns an empty packet list for any input, so parsing never yields a packet.
 */
package org.jalmelia.io.tests.unit;

import java.util.Collections;
import java.util.List;

import org.jalmelia.io.AbstractParser;
import org.jalmelia.io.DefaultPacket;
import org.jalmelia.io.ParseException;

/**
 * Null {@link Parser} implementation.
 */
public class NullParser extends AbstractParser<DefaultPacket> {

	@Override
	public List<DefaultPacket> parse(String tokens) throws ParseException {

		return Collections.emptyList();
	}
}
