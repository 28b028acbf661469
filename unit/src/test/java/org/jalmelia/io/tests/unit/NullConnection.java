/*
 * Connection that does nothing: open, transmit and close all succeed at once without I/O, and
 * receiving is left entirely to AbstractConnection.
 */
package org.jalmelia.io.tests.unit;

import java.io.IOException;
import java.util.Map;

import org.jalmelia.io.AbstractConnection;
import org.jalmelia.io.Packet;
import org.jalmelia.io.Protocol;

/**
 * Null {@link Connection} implementation.
 * 
 * @param <T> concrete {@link Packet} implementation class
 */
public class NullConnection<T extends Packet> extends AbstractConnection<T> {

	public NullConnection() {
		this("NULL");
	}

	public NullConnection(String description) {
		super(description);
	}

	protected boolean internalOpen(Protocol<T> protocol,
			Map<String, ? extends Object> options) throws IOException {
		
		return true;
	}

	/**
	 * Bytes passed to transmit are dropped while success is reported.
	 */
	protected boolean internalTransmit(byte[] b) throws IOException {
		
		return true;
	}

	@Override
	protected boolean internalClose() throws IOException {
		
		return true;
	}

}
