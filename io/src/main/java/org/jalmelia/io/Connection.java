package org.jalmelia.io;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * Connection
 */
public interface Connection<T extends Packet> {
	/**
	 * Indicate if connection is opened
	 * 
	 * @return TRUE if connected
	 */
	public boolean isOpen();

	/**
	 * Connection name
	 * 
	 * @return Connection name
	 */
	public String getName();

	public IOException getError();

	/**
	 * AbstractSession.close calls this to detach its listener before closing, so an open
	 * connection must return its protocol here.
	 */
	public Protocol<T> getProtocol();

	/**
	 * Open connection to remote host
	 * 
	 * @return TRUE if connected
	 */
	public boolean open(Protocol<T> protocol) throws IOException;

	/**
	 * Open connection to remote host
	 * 
	 * @param protocol Protocol type
	 * @param props Connection properties
	 * @return TRUE if connected
	 */
	public boolean open(Protocol<T> protocol, Map<String,? extends Object> props) throws IOException;

	/**
	 * Handle data received event
	 * 
	 * @param b Incoming data byte
	 * @return List of objects parsed by protocol
	 * @throws IOException on send error
	 */
	public List<T> receive(byte b) throws IOException;

	/**
	 * Handle data received event
	 * 
	 * @param bytes Incoming data
	 * @param isTerm TRUE if terminated
	 * @return List of objects parsed by protocol
	 * @throws IOException on send error
	 */
	public List<T> receive(byte[] bytes, boolean isTerm) throws IOException;

	/**
	 * Send data to connection
	 * 
	 * @param bytes Data to send
	 * @param isTerm TRUE if terminated
	 * @return TRUE on success
	 * @throws IOException on send error
	 */
	public boolean transmit(byte[] bytes, boolean isTerm) throws IOException;

	/**
	 * Send data to connection
	 * 
	 * @param packets Packets to request
	 * @return TRUE on success
	 * @throws IOException on send error
	 */
	public boolean transmit(T... packets) throws IOException;

	/**
	 * Send data to connection
	 * 
	 * @param packets Packets to request
	 * @return TRUE on success
	 * @throws IOException on send error
	 */
	public boolean transmit(List<T> packets) throws IOException;

  /**
   * Close connection to remote host
   * 
   * @throws IOException on close error
   */
  public void close() throws IOException;
}
