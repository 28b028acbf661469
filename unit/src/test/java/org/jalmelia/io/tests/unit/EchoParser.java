package org.jalmelia.io.tests.unit;

import java.util.Arrays;
import java.util.List;

import org.jalmelia.io.AbstractParser;
import org.jalmelia.io.DefaultPacket;
import org.jalmelia.io.ParseException;

/**
 * Dummy {@link Parser} that echos all input as {@link Packet}s.
 *
 */
public class EchoParser extends AbstractParser<DefaultPacket> {

	public static final String ECHO = "ECHO";
	
	@Override
	public List<DefaultPacket> parse(String tokens) throws ParseException {
		
		// Every call yields exactly one packet tagged ECHO that holds the whole token string, even
		// when the string is empty.
		return Arrays.asList(new DefaultPacket(ECHO, tokens, true));
	}

}
