package org.jalmelia.io;

import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * AbstractConnection
 */
public abstract class AbstractConnection<T extends Packet> implements Connection<T> {
	private final String name;

	private boolean isOpen;

	protected Protocol<T> protocol;

	/**
	 * Last error of an asynchronous reader, if any.
	 */
	protected IOException error;

	public AbstractConnection(String name) {
		this.name = name;
	}

	@Override
	public boolean isOpen() {
		return isOpen;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public IOException getError() {
		return error;
	}

	@Override
	public Protocol<T> getProtocol() {
		return protocol;
	}

	@Override
	public boolean open(Protocol<T> protocol) throws IOException {
		return this.open(protocol, this.createParams());
	}

	/**
	 * The protocol is opened before the link, so data that arrives as soon as the link is up
	 * meets an open protocol. The protocol is closed again if the link fails to open.
	 */
	@Override
	public boolean open(Protocol<T> protocol, Map<String,? extends Object> props) throws IOException {
		this.protocol = protocol;
		boolean isProtocolOpened = protocol.open(this, props);
		try {
			isOpen = this.internalOpen(protocol, props);
		} finally {
			if (!this.isOpen() && isProtocolOpened) {
				protocol.close(this);
			}
		}
		return this.isOpen();
	}

	@Override
	public List<T> receive(byte b) throws IOException {
		return this.internalReceive(b);
	}

	@Override
	public List<T> receive(byte[] bytes, boolean isTerm) throws IOException {
		return this.internalReceive(bytes, isTerm);
	}

	/**
	 * Sends the bytes, with the protocol's tail appended when isTerm is false.
	 */
	@Override
	public boolean transmit(byte[] bytes, boolean isTerm) throws IOException {
		this.assertOpen(true);
		return this.internalTransmit(isTerm ? bytes : protocol.toBytes(bytes, true));
	}

	@Override
	public boolean transmit(T... packets) throws IOException {
		protocol.transmit(this, packets);
		return true;
	}

	@Override
	public boolean transmit(List<T> packets) throws IOException {
		protocol.transmit(this, packets);
		return true;
	}

	@Override
	public void close() throws IOException {
		protocol.close(this);
		this.internalClose();
		isOpen = false;
	}

	/**
	 * Parameters used by open(protocol).
	 */
	protected Map<String,? extends Object> createParams() {
		return Collections.emptyMap();
	}

	/**
	 * @throws IOException when the open state differs from the one expected
	 */
	protected void assertOpen(boolean isOpen) throws IOException {
		if (this.isOpen() != isOpen) {
			throw new IOException("Connection [" + name + "] is " + (isOpen ? "not open" : "already open"));
		}
	}

	protected List<T> internalReceive(byte b) throws IOException {
		return protocol.receive(this, b);
	}

	protected List<T> internalReceive(byte[] bytes, boolean isTerm) throws IOException {
		return protocol.receive(this, bytes, isTerm);
	}

	protected abstract boolean internalOpen(Protocol<T> protocol, Map<String,? extends Object> options) throws IOException;

	protected abstract boolean internalTransmit(byte[] bytes) throws IOException;

	protected abstract boolean internalClose() throws IOException;
}
