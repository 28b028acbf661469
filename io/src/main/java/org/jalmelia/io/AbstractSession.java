package org.jalmelia.io;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jalmelia.io.event.PacketEvent;
import org.jalmelia.io.event.PacketListener;

/**
 * AbstractSession
 */
public abstract class AbstractSession<T extends Packet, C extends Connection<T>> implements Session<T> {
	/**
	 * Protocol event listener adapter
	 */
	private Adapter listener = new Adapter();

	/**
	 * Connections keyed by session name. internalOpen refuses a name already present, and close
	 * removes the entry, so each name maps to at most one connection.
	 */
	private Map<String,C> connections = new HashMap<>();

	/**
	 * Plain list, so a listener added twice is notified twice, and remove drops one occurrence
	 * only.
	 */
	private List<PacketListener> listeners = new ArrayList<>();

	@Override
	public abstract String getType();

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addListener(PacketListener listener) {
		this.listeners.add(listener);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void removeListener(PacketListener listener) {
		this.listeners.remove(listener);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Protocol<T> getProtocol(String name) {
		C connection = connections.get(name);

		// Null when no connection is registered under the name.
		return null != connection ? connection.getProtocol() : null;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public C getConnection(String name) {
		return connections.get(name);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public C open(Protocol<T> protocol, String name) throws IOException {
		return this.internalOpen(protocol, name, true, Collections.emptyMap());
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public C open(Protocol<T> protocol, String name, Map<String,?> options) throws IOException {
		return this.internalOpen(protocol, name, true, options);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<T> receive(String name, byte b) throws IOException {
		Protocol<T> p = this.getProtocol(name);

		// The name must be registered: for an unknown name getProtocol returns null and this call
		// throws NullPointerException. The same holds for the other overloads that look the
		// protocol up.
		return p.receive(this.getConnection(name), b);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<T> receive(String name, byte[] bytes, boolean isTerm) throws IOException {
		// An empty array returns an empty list without looking up the name or touching the
		// protocol.
		if (bytes.length > 0) {
			Protocol<T> p = this.getProtocol(name);

			return p.receive(this.getConnection(name), bytes, isTerm);
		} else {
			return Collections.emptyList();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<T> receive(String name, String tokens, boolean isTerm) throws IOException {
		List<T> list = Collections.emptyList();

		// Empty tokens are answered here, so an unknown name with empty tokens still returns an
		// empty list.
		if (!tokens.isEmpty()) {
			C connection = this.getConnection(name);
			Protocol<T> p = this.getProtocol(name);

			list = p.receive(connection, tokens, isTerm);
		}

		return list;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<T> receive(String name, T... packets) throws IOException {
		Protocol<T> p = this.getProtocol(name);

		return p.receive(this.getConnection(name), packets);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<T> receive(String name, List<T> packets) throws IOException {
		Protocol<T> p = this.getProtocol(name);

		return p.receive(this.getConnection(name), packets);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<T> transmit(String name, byte b) throws IOException {
		Protocol<T> p = this.getProtocol(name);

		return p.transmit(this.getConnection(name), b);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<T> transmit(String name, byte[] bytes, boolean isTerm) throws IOException {
		if (bytes.length > 0) {
			Protocol<T> p = this.getProtocol(name);

			return p.transmit(this.getConnection(name), bytes, isTerm);
		} else {
			return Collections.emptyList();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<T> transmit(String name, String tokens, boolean isTerm) throws IOException {
		// Unlike the byte[] overloads and the String receive, empty tokens are passed on to the
		// protocol.
		Protocol<T> p = this.getProtocol(name);

		return p.transmit(this.getConnection(name), tokens, isTerm);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<T> transmit(String name, T... packets) throws IOException {
		Protocol<T> p = this.getProtocol(name);

		return p.transmit(this.getConnection(name), packets);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<T> transmit(String name, List<T> packets) throws IOException {
		Protocol<T> p = this.getProtocol(name);

		return p.transmit(this.getConnection(name), packets);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean close(String name) throws IOException {
		boolean closed = false;

		C connection = connections.get(name);

		// Only open connections are closed and removed. A registered connection that is not open
		// stays in the map, and close returns false for it.
		if (null != connection && connection.isOpen()) {
			// Detached first so this session stops forwarding the protocol's events before the
			// connection is shut.
			connection.getProtocol().removeListener(this.listener);
			connection.close();

			connections.remove(name);
			closed = true;
		}

		return closed;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean closeAll() throws IOException {
		// target is taken before the loop because close shrinks the map. For example, 3 entries
		// with one not open gives count 2, so the method returns true because one connection
		// remains.
		int count = 0, target = connections.size();

		// Iterate over a copy since close() removes entries from the map
		for (String name : new ArrayList<>(connections.keySet())) {
			if (this.close(name)) {
				count++;
			}
		}

		return count != target;
	}

	/**
	 * Factory for a new, unopened connection. Called only from internalOpen after the name is
	 * known to be unused.
	 */
	protected abstract C create(String name);

	/**
	 * Open protocol with a session.
	 * 
	 * @param protocol Protocol to open
	 * @param name Session name to open
	 * @param explicit Explicit open request
	 * @param options Protocol options
	 * @return Connection for protocol/session
	 * @throws IOException if the session name is already open
	 */
	protected C internalOpen(Protocol<T> protocol, String name, boolean explicit, Map<String,?> options) throws IOException {
		C connection = connections.get(name);

		// A name already in use, open or not, is rejected.
		if (null != connection) {
			throw new IOException("Observing [" + name + "] already.");
		}

		connection = this.create(name);

		// With explicit false the connection is registered without being opened, and close will
		// later skip it as not open.
		if (explicit) {
			// If open throws or fails, nothing has been registered yet and no listener has been
			// attached, so the session is unchanged; a failed open returns the unopened connection.
			if (!connection.open(protocol, options)) {
				return connection;
			}
		}

		// The single shared adapter is added to every opened protocol, so events from all
		// connections reach the same session listeners.
		protocol.addListener(this.listener);

		connections.put(name, connection);

		return connection;
	}

	/**
	 * Notify session listeners of a received packet event.
	 */
	protected void fireOnReceive(PacketEvent e) throws IOException {
		// Iterates over a snapshot so listeners may add or remove listeners during dispatch. An
		// exception from one listener stops delivery to the rest.
		for (PacketListener it : listeners.toArray(new PacketListener[0])) {
			it.onReceive(e);
		}
	}

	/**
	 * Notify session listeners of a transmitted packet event.
	 */
	protected void fireOnTransmit(PacketEvent e) throws IOException {
		for (PacketListener it : listeners.toArray(new PacketListener[0])) {
			it.onTransmit(e);
		}
	}

	/**
	 * Implements {@link PacketListener} and forwards protocol events to the
	 * session listeners.
	 */
	public class Adapter implements PacketListener {
		/**
		 * Handles onReceive events from the protocol and passes the event to the
		 * session listeners.
		 */
		public void onReceive(PacketEvent e) throws IOException {
			AbstractSession.this.fireOnReceive(e);
		}

		/**
		 * Handles onTransmit events from the protocol and passes the event to the
		 * session listeners.
		 */
		public void onTransmit(PacketEvent e) throws IOException {
			AbstractSession.this.fireOnTransmit(e);
		}
	}
}
