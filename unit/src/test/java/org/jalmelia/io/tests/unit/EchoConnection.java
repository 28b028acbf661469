/*
 * Test connection that prints every open, receive, transmit and close call to standard output.
 * Open, transmit and close report success without any I/O, while both receive variants print their
 * bytes and then pass them on to AbstractConnection's own handling.
 */
package org.jalmelia.io.tests.unit;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.jalmelia.io.AbstractConnection;
import org.jalmelia.io.Packet;
import org.jalmelia.io.Protocol;

/**
 * Echo {@link Connection} implementation.
 * 
 *
 * @param <T> concrete {@link Packet} implementation class
 */
public class EchoConnection<T extends Packet> extends AbstractConnection<T> {

	public EchoConnection() {
		this("ECHO");
	}

	public EchoConnection(String description) {
		super(description);
	}

	@Override
	protected boolean internalOpen(Protocol<T> protocol,
			Map<String, ? extends Object> options) throws IOException {
		
		System.out.println("open(" + protocol + "," + options + ")");
		return true;
	}

	@Override
	protected List<T> internalReceive(byte b) throws IOException {
		
		// The byte is decoded on its own with the platform charset, so a multi-byte character
		// prints as separate pieces.
		System.out.println("receive(" + new String(new byte[] {b}) + ")");
		return super.internalReceive(b);
	}

	@Override
	protected List<T> internalReceive(byte[] b, boolean isTerm) throws IOException {
		
		System.out.println("receive(" + new String(b) + ")");
		return super.internalReceive(b, isTerm);
	}

	@Override
	protected boolean internalTransmit(byte[] b) throws IOException {
		
		System.out.println("transmit(" + new String(b) + ")");
		return true;
	}

	@Override
	protected boolean internalClose() throws IOException {
		
		System.out.println("close()");
		return true;
	}

}
