package org.jalmelia.io;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.jalmelia.io.event.PacketListener;

/**
 * Protocol
 */
public interface Protocol<T extends Packet> {
	/**
	 * Indicate connection status.
	 * 
	 * @return TRUE if open
	 */
	public boolean isOpen();

	/**
	 * Open protocol for a given connection.
	 * 
	 * @param connection Connection being opened
	 * @return TRUE on success or FALSE if already open
	 * @throws IOException on open error
	 */
	public boolean open(Connection<T> connection) throws IOException;

	/**
	 * Open protocol for a given connection.
	 * 
	 * @param connection Connection being opened
	 * @param props Protocol properties
	 * @return TRUE on success or FALSE if already open
	 * @throws IOException on open error
	 */
	public boolean open(Connection<T> connection, Map<String,? extends Object> props) throws IOException;

	/**
	 * Close protocol for a given connection.
	 * 
	 * @param connection Connection being closed
	 * @throws IOException on close error
	 */
	public void close(Connection<T> connection) throws IOException;

	/**
	 * DefaultProtocol accepts head and tail markers as single bytes or arrays, so a marker may
	 * span several bytes. Varargs let one byte or a sequence be tested.
	 */
	public boolean isHead(byte... buffer);

	public boolean isTail(byte... buffer);

	/**
	 * Receive data on connection and parse
	 * 
	 * @param connection Connection receiving the data
	 * @param b Data received
	 * @return List of packets
	 * @throws IOException on receive error
	 */
	public List<T> receive(Connection<T> connection, byte b) throws IOException;

	/**
	 * Receive data on connection and parse
	 * 
	 * @param connection Connection receiving the data
	 * @param bytes Data received
	 * @param isTerm Terminate current packet
	 * @return List of packets
	 * @throws IOException on receive error
	 */
	public List<T> receive(Connection<T> connection, byte[] bytes, boolean isTerm) throws IOException;

	/**
	 * Receive data on connection and parse
	 * 
	 * @param connection Connection receiving the data
	 * @param tokens Data received
	 * @param isTerm Terminate current packet
	 * @return List of packets
	 * @throws IOException on receive error
	 */
	public List<T> receive(Connection<T> connection, String tokens, boolean isTerm) throws IOException;

	/**
	 * Receive data on connection and satisfy request(s)
	 * 
	 * @param connection Connection receiving the data
	 * @param packets Packets to receive
	 * @return List of packets
	 * @throws IOException on receive error
	 */
	public List<T> receive(Connection<T> connection, List<T> packets) throws IOException;

	/**
	 * Receive data on connection and satisfy request(s)
	 * 
	 * @param connection Connection receiving the data
	 * @param packets Packets to receive
	 * @return List of packets
	 * @throws IOException on receive error
	 */
	public List<T> receive(Connection<T> connection, T... packets) throws IOException;

	/**
	 * Transmit data to desired connection
	 *
	 * @param connection Connection to receive data
	 * @param p Packet to send
	 * @throws IOException Connection is closed or error
	 */
	public List<T> transmit(Connection<T> connection, byte p) throws IOException;

	/**
	 * Transmit data to desired connection
	 *
	 * @param connection Connection to receive data
	 * @param buffer Data to send
	 * @param term TRUE to include EOL
	 * @throws IOException Connection is closed or error
	 */
	public List<T> transmit(Connection<T> connection, byte[] buffer, boolean term) throws IOException;

	/**
	 * Transmit data to desired connection
	 *
	 * @param connection Connection to receive data
	 * @param tokens Data to send
	 * @param term TRUE to include EOL
	 * @throws IOException Connection is closed or error
	 */
	public List<T> transmit(Connection<T> connection, String tokens, boolean term) throws IOException;

	/**
	 * Transmit packets to desired connection
	 * 
	 * @param connection Connection to receive data
	 * @param packets Packets to send
	 * @throws IOException Connection is closed or error
	 */
	public List<T> transmit(Connection<T> connection, List<T> packets) throws IOException;

	/**
	 * Transmit packets to desired connection
	 * 
	 * @param connection Connection to receive data
	 * @param packets Packets to send
	 * @throws IOException Connection is closed or error
	 */
	public List<T> transmit(Connection<T> connection, T... packets) throws IOException;

	/**
	 * Add PacketListener to listener collection.
	 * 
	 * @param listener Action listener to add
	 */
	public boolean addListener(PacketListener listener);

	/**
	 * Remove PacketListener to listener collection.
	 * 
	 * @param listener Action listener to remove
	 * @return TRUE if listener was removed
	 */
	public boolean removeListener(PacketListener listener);

	/**
	 * Buffer.purge passes its whole backing array with offset 0 and an already trimmed length.
	 * Implementations must read only the offset and length range, since the array may hold stale
	 * bytes past it.
	 */
	public String toString(byte[] buffer, int offset, int length, boolean tail) throws IOException;

	/**
	 * The tail flag mirrors the isTerm and term flags of the transmit and purge calls.
	 */
	public byte[] toBytes(String buffer, boolean tail) throws IOException;

	/**
	 * Convert data to bytes.
	 * 
	 * @param bytes Data to convert
	 * @param tail Append tail if TRUE
	 */
	public byte[] toBytes(byte[] bytes, boolean tail) throws IOException;
}
