package org.jalmelia.io;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.jalmelia.io.event.PacketEvent;
import org.jalmelia.io.event.PacketListener;

/**
 * Frames a byte stream between head and tail markers and parses each frame into packets.
 */
public abstract class AbstractProtocol<T extends Packet> implements Protocol<T> {
	private final byte[] head;
	private final byte[] tail;
	protected final int size;

	/**
	 * Receive and transmit buffers. FsmProtocol rebinds them to the buffers of its current state.
	 */
	protected Buffer rb, tb;

	private boolean isOpen;

	private final List<PacketListener> listeners = new ArrayList<>();

	public AbstractProtocol(byte[] head, byte[] tail, int size) {
		this.head = head;
		this.tail = tail;
		this.size = size;
		this.rb = new Buffer(size);
		this.tb = new Buffer(size);
	}

	public AbstractProtocol(char[] head, char[] tail, int size) {
		this(new String(head).getBytes(), new String(tail).getBytes(), size);
	}

	protected abstract List<T> internalParse(Connection<T> connection, String tokens, boolean inbound) throws ParseException;

	protected boolean internalOpen(Connection<T> connection, Map<String,? extends Object> props) throws IOException {
		return true;
	}

	protected void internalClose(Connection<T> connection) throws IOException {
	}

	@Override
	public boolean isOpen() {
		return isOpen;
	}

	@Override
	public boolean open(Connection<T> connection) throws IOException {
		return this.open(connection, Collections.emptyMap());
	}

	@Override
	public boolean open(Connection<T> connection, Map<String,? extends Object> props) throws IOException {
		if (isOpen) {
			return false;
		}
		return isOpen = this.internalOpen(connection, props);
	}

	@Override
	public void close(Connection<T> connection) throws IOException {
		isOpen = false;
		this.internalClose(connection);
	}

	/**
	 * An empty marker never matches.
	 */
	@Override
	public boolean isHead(byte... buffer) {
		return head.length > 0 && Arrays.equals(head, buffer);
	}

	@Override
	public boolean isTail(byte... buffer) {
		return tail.length > 0 && Arrays.equals(tail, buffer);
	}

	@Override
	public List<T> receive(Connection<T> connection, byte b) throws IOException {
		return this.frame(connection, b, true);
	}

	@Override
	public List<T> receive(Connection<T> connection, byte[] bytes, boolean isTerm) throws IOException {
		return this.frame(connection, bytes, isTerm, true);
	}

	@Override
	public List<T> receive(Connection<T> connection, String tokens, boolean isTerm) throws IOException {
		return this.receive(connection, this.toBytes(tokens, false), isTerm);
	}

	@Override
	public List<T> receive(Connection<T> connection, List<T> packets) throws IOException {
		for (T it : packets) {
			this.fire(true, it);
		}
		return packets;
	}

	@Override
	public List<T> receive(Connection<T> connection, T... packets) throws IOException {
		return this.receive(connection, Arrays.asList(packets));
	}

	@Override
	public List<T> transmit(Connection<T> connection, byte p) throws IOException {
		return this.transmit(connection, new byte[] { p }, true);
	}

	/**
	 * The connection appends the tail when term is false, so the bytes are one whole packet;
	 * otherwise they carry their own tail and are framed like received data.
	 */
	@Override
	public List<T> transmit(Connection<T> connection, byte[] buffer, boolean term) throws IOException {
		connection.transmit(buffer, term);
		return this.frame(connection, buffer, term, false);
	}

	@Override
	public List<T> transmit(Connection<T> connection, String tokens, boolean term) throws IOException {
		return this.transmit(connection, this.toBytes(tokens, false), term);
	}

	@Override
	public List<T> transmit(Connection<T> connection, List<T> packets) throws IOException {
		for (T it : packets) {
			connection.transmit(it.getBytes(), false);
			this.fire(false, it);
		}
		return packets;
	}

	@Override
	public List<T> transmit(Connection<T> connection, T... packets) throws IOException {
		return this.transmit(connection, Arrays.asList(packets));
	}

	@Override
	public boolean addListener(PacketListener listener) {
		return listeners.add(listener);
	}

	@Override
	public boolean removeListener(PacketListener listener) {
		return listeners.remove(listener);
	}

	@Override
	public String toString(byte[] buffer, int offset, int length, boolean tail) throws IOException {
		return new String(buffer, offset, length);
	}

	@Override
	public byte[] toBytes(String buffer, boolean tail) throws IOException {
		return this.toBytes(buffer.getBytes(), tail);
	}

	@Override
	public byte[] toBytes(byte[] bytes, boolean tail) throws IOException {
		if (!tail) {
			return bytes;
		}
		byte[] bytesWithTail = Arrays.copyOf(bytes, bytes.length + this.tail.length);
		System.arraycopy(this.tail, 0, bytesWithTail, bytes.length, this.tail.length);
		return bytesWithTail;
	}

	/**
	 * With isTerm FALSE the bytes are one whole packet; otherwise each byte is framed.
	 */
	private List<T> frame(Connection<T> connection, byte[] bytes, boolean isTerm, boolean inbound) throws IOException {
		if (!isTerm) {
			return this.parse(connection, this.toString(bytes, 0, bytes.length, false), inbound);
		}
		List<T> list = new ArrayList<>();
		for (byte b : bytes) {
			list.addAll(this.frame(connection, b, inbound));
		}
		return list;
	}

	/**
	 * Adds a byte to the frame in rb or tb, read anew for each byte as a parsed frame may rebind
	 * them: a completed tail parses the frame without head and tail, a head drops a partial frame,
	 * and a full buffer without a tail is dropped.
	 */
	private List<T> frame(Connection<T> connection, byte b, boolean inbound) throws IOException {
		Buffer buffer = inbound ? rb : tb;
		if (this.isTail(buffer.tail(tail.length, b))) {
			return this.parse(connection, buffer.purge(this, tail.length - 1, true), inbound);
		}
		if (this.isHead(buffer.tail(head.length, b))) {
			buffer.clear();
		} else {
			if (buffer.length() == buffer.size()) {
				buffer.clear();
			}
			buffer.put(b);
		}
		return Collections.emptyList();
	}

	private List<T> parse(Connection<T> connection, String tokens, boolean inbound) throws IOException {
		List<T> list = this.internalParse(connection, tokens, inbound);
		for (T it : list) {
			this.fire(inbound, it);
		}
		return list;
	}

	private void fire(boolean inbound, T packet) throws IOException {
		PacketEvent e = new PacketEvent(this, packet);
		for (PacketListener it : listeners.toArray(new PacketListener[0])) {
			if (inbound) {
				it.onReceive(e);
			} else {
				it.onTransmit(e);
			}
		}
	}
}
