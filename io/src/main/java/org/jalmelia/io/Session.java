package org.jalmelia.io;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.jalmelia.io.event.PacketListener;

/**
 * Session
 */
public interface Session<T extends Packet> {
	/**
	 * Session type
	 * 
	 * @return Session type
	 */
	public String getType();

	/**
	 * Get protocol for a given session.
	 * 
	 * @param name Name of session
	 * @return Protocol for session
	 */
	public Protocol<T> getProtocol(String name);

	/**
	 * Get connection for a given session.
	 * 
	 * @param name Name of session
	 * @return Connection in session
	 */
	public Connection<T> getConnection(String name);

	/**
	 * Open protocol with a session.
	 * 
	 * @param protocol Protocol to open
	 * @param name Session name to open
	 * @return Connection for protocol/session
	 * @throws IOException
	 */
	public Connection<T> open(Protocol<T> protocol, String name) throws IOException;

	/**
	 * Open protocol with a session.
	 * 
	 * @param protocol Protocol to open
	 * @param name Session name to open
	 * @param options Protocol options
	 * @return Connection for protocol/session
	 * @throws IOException
	 */
	public Connection<T> open(Protocol<T> protocol, String name, Map<String,?> options) throws IOException;

	/**
	 * Receive data on connection and parse
	 * 
	 * @param name Session name
	 * @param b Data received
	 * @return List of packets
	 * @throws IOException on receive error
	 */
	public List<T> receive(String name, byte b) throws IOException;

	/**
	 * Receive data on connection and parse
	 * 
	 * @param name Session name
	 * @param bytes Data received
	 * @param isTerm Terminate current packet
	 * @return List of packets
	 * @throws IOException on receive error
	 */
	public List<T> receive(String name, byte[] bytes, boolean isTerm) throws IOException;

	/**
	 * Receive data on connection and parse
	 * 
	 * @param name Session name
	 * @param tokens Data received
	 * @param isTerm Terminate current packet
	 * @return List of packets
	 * @throws IOException on receive error
	 */
	public List<T> receive(String name, String tokens, boolean isTerm) throws IOException;

	/**
	 * Receive data on connection and satisfy request(s)
	 * 
	 * @param name Session name
	 * @param packets Packets to receive
	 * @return List of packets
	 * @throws IOException on receive error
	 */
	public List<T> receive(String name, T... packets) throws IOException;

	/**
	 * Receive data on connection and satisfy request(s)
	 * 
	 * @param name Session name
	 * @param packets Packets to receive
	 * @return List of packets
	 * @throws IOException on receive error
	 */
	public List<T> receive(String name, List<T> packets) throws IOException;

	/**
	 * Transmit data to desired connection
	 * 
	 * @param name Session name
	 * @param p Packet to send
	 * @throws IOException Connection is closed or error
	 */
	public List<T> transmit(String name, byte p) throws IOException;

	/**
	 * Transmit data to desired connection
	 *
	 * @param name Session name
	 * @param buffer Data to send
	 * @param term TRUE to include EOL
	 * @throws IOException Connection is closed or error
	 */
	public List<T> transmit(String name, byte[] buffer, boolean term) throws IOException;

	/**
	 * Transmit data to desired connection
	 * 
	 * @param name Session name
	 * @param tokens Data to send
	 * @param term TRUE to include EOL
	 * @throws IOException Connection is closed or error
	 */
	public List<T> transmit(String name, String tokens, boolean term) throws IOException;

	/**
	 * Transmit packets to desired connection
	 * 
	 * @param name Session name
	 * @param packets Packets to send
	 * @throws IOException Connection is closed or error
	 */
	public List<T> transmit(String name, List<T> packets) throws IOException;

	/**
	 * Transmit packets to desired connection
	 * 
	 * @param name Session name
	 * @param packets Packets to send
	 * @throws IOException Connection is closed or error
	 */
	public List<T> transmit(String name, T... packets) throws IOException;

	/**
	 * Close protocol/connection with a session.
	 * 
	 * @param name Session name
	 * @return TRUE if closed
	 */
	public boolean close(String name) throws IOException;

	/**
	 * Close all protocol(s)/connection(s)
	 * 
	 * @return TRUE if one or more connections remain after cleanup
	 * @throws IOException
	 */
	public boolean closeAll() throws IOException;

	/**
	 * Add PacketListener to listener collection.
	 * 
	 * @param listener Action listener to add
	 */
	public void addListener(PacketListener listener);

	/**
	 * Remove PacketListener to listener collection.
	 * 
	 * @param listener Action listener to remove
	 */
	public void removeListener(PacketListener listener);
}
