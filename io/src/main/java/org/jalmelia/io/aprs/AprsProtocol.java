/*
 * APRS protocol that hands an empty char array, the CR/LF pair, the buffer size and an AprsParser
 * to DefaultProtocol. It routes cache listeners to that parser's cache, which defaults to a fresh
 * one.
 */
package org.jalmelia.io.aprs;

import org.jalmelia.io.Buffer;
import org.jalmelia.io.DefaultProtocol;
import org.jalmelia.io.aprs.event.AprsCacheListener;

public class AprsProtocol extends DefaultProtocol<AprsReport, AprsParser>  {
	public AprsProtocol() {
		this(new AprsParser());
	}

	public AprsProtocol(int size) {
		this(new AprsParser(), size);
	}

	public AprsProtocol(AprsParser parser) {
		this(parser, Buffer.DEFAULT_SIZE);
	}

	public AprsProtocol(AprsParser parser, int size) {
		super(new char[0], new char[] { '\r', '\n' } , size, parser);
	}

	public AprsCache getCache() {
		return getParser().getCache();
	}
	
	public void addListener(AprsCacheListener listener) {
		getCache().addListener(listener);
	}

	public void removeListener(AprsCacheListener listener) {
		getCache().removeListener(listener);
	}
}
