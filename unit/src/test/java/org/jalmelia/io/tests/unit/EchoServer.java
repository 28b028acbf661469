/*
 * Single-client TCP echo server that runs as a thread for socket tests. The constructor binds the
 * listening socket, and start(wait, responses) queues canned replies and launches run. run accepts
 * one client, reads chunks and feeds them byte by byte into receive. receive gathers bytes in a
 * shared buffer until the tail delimiter completes a frame, then sends back the next canned reply
 * or the bytes rb.get(0) returns. interrupt closes both sockets to end run.
 */
package org.jalmelia.io.tests.unit;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Stack;

import org.jalmelia.io.Buffer;

/**
 * Echo unit testing server.
 *
 */
public class EchoServer extends Thread {

	private final int size;
	private final ServerSocket ss;
	
	private volatile Socket s;
	private volatile InputStream is;
	private volatile OutputStream os;
	
	private long wait = 0;
	
	private byte[] head;
	private byte[] tail;
	
	private final Buffer rb;
	private Stack<byte[]> responses = new Stack<byte[]>();
	
	public EchoServer(String host, int port, int size) throws IOException, InterruptedException {
		this(host, port, new byte[] {}, new byte[] {}, size);
	}
	
	public EchoServer(String host, int port, byte[] head, byte[] tail, int size) throws IOException, InterruptedException {
		
		this.size = size;

		// Bind to socket
		ss = new ServerSocket();
		ss.bind(new InetSocketAddress(host, port));
		ss.setReuseAddress(true);
	    
		rb = new Buffer(size);
	    
	    this.head = head;
	    this.tail = tail;
	}
	
	public String getHost() {
		return ss.getInetAddress().getHostName();
	}
	
	public void start(long wait, Object...responses) {
		
		this.wait = wait;
		
		// Each reply is inserted at the bottom of the stack, so pop returns them in the order
		// given: with A, B the stack becomes [A], then [B, A], and pop returns A first.
		for (Object it : responses) {
			this.responses.add(0, it.toString().getBytes());
		}
		
		super.start();
	}
	
	public boolean isHead(byte... b) {
		// An empty head or an empty argument never matches, so with no head delimiter the buffer
		// is never cleared early.
		return b.length > 0 && Arrays.equals(head, b);
	}
	
	public boolean isTail(byte... b) {
		return b.length > 0 && Arrays.equals(tail, b);
	}
	
	@Override
	public void interrupt() {
		try {
			if (s != null) {
				s.close();
			}
			ss.close();
		} catch (IOException ignored) {
		} finally {
			super.interrupt();
		}
	}
	
	public void receive(String payload) throws IOException {
		receive(payload.getBytes());
	}
	
	public void receive(byte[] b) throws IOException {
		receive(b, 0, b.length);
	}
	
	public void receive(byte[] b, int offset, int length) throws IOException {
		
		System.out.println("receive[EchoServer," + currentThread() + "]: " + new String(b, offset, length));
		
		for (int i = 0; i < length && offset + i < b.length; i++) {
			receive(b[offset + i]);
		}
	}
	
	public void receive(byte b) throws IOException {
		
		// rb is shared between run's thread and any other caller of this public method.
		synchronized (rb) {
			
			// Test for tail
			boolean isTail = isTail(rb.tail(tail.length, b));
			if (isTail) {
				rb.put(b);
				
				// Echo response and clear
				byte[] bytes = responses.size() > 0 ? responses.pop() : rb.get(0);
				rb.clear();
				transmit(bytes);
			}
			// Check for head
			else {
				boolean isHead = isHead(rb.tail(head.length, b));
				// A head seen partway through a frame discards the bytes gathered so far and
				// restarts the frame.
				if (isHead && rb.length() > 0) {
					rb.clear();
				}
				
				// Fill buffer
				rb.put(b);
			}
		}
	}
	
	public void transmit(String payload) throws IOException {
		transmit(payload.getBytes());
	}
	
	public void transmit(byte[] b) throws IOException {
		transmit(b, 0, b.length);
	}
	
	public void transmit(byte[] b, int offset, int length) throws IOException {
		
		// os is set only after run has accepted a client, so transmitting needs a connected client
		// first.
		synchronized (os) {
			System.out.println("transmit[EchoServer," + currentThread() + "]: " + new String(b, offset, length));
			os.write(b, offset, length);
			os.flush();
		}
	}
	
	@Override
	public void run() {

		try {
			// Blocks until a client connects, and only that one client is served.
			s = ss.accept();
			is = s.getInputStream();
			os = s.getOutputStream();
			byte[] b = new byte[size];
			int count;
			
			// Duplex echo loop
			if (wait > 0) {
				sleep(wait);
			}
			// read returns -1 only when the client closes its end. Closing the sockets in
			// interrupt makes read throw instead, and the catch below swallows it.
			while((count = is.read(b)) >= 0) {
				
				if (count > 0) {
					receive(b, 0, count);
					if (wait > 0) {
						sleep(wait);
					}
				}
			}
		}

		// Catch all
		catch (Exception ignored) {
		}
	}
	
	/**
	 * Get the next available port.
	 * 
	 * @param port
	 * @param min
	 * @param max
	 * @throws IOException
	 */
	public static int getNextAvailablePort(int port, int min, int max) throws IOException {
		
		// Returns the first port where both a TCP and a UDP bind succeed. A start port below min
		// makes available throw on the first try.
		for (int i = port; i <= max; i++) {
			if (available(i, min, max)) {
				return i;
			}
		}
		
		throw new IOException("No available port found: " + "[" + min + ", " + max + "]");
	}
	
	/**
	 * Checks the local system to see if the specified port is free.
	 * @param port the port to check
	 * @param min lower boundary
	 * @param max upper boundary
	 * @return <code>true</code> if the specified port is free. <code>false</code> otherwise
	 */
	public static boolean available(int port, int min, int max) {
		
		if (port < min || port > max) {
			throw new IllegalArgumentException("Invalid start port: " + port);
		}

		ServerSocket ss = null;
		DatagramSocket ds = null;
		try {
			// Both protocols are bound, so the port must be free for each, and the finally block
			// closes both sockets even after a success.
			ss = new ServerSocket(port);
			ss.setReuseAddress(true);
			ds = new DatagramSocket(port);
			ds.setReuseAddress(true);
			return true;
		} catch (IOException e) {
		} finally {
			if (ds != null) {
				ds.close();
			}

			if (ss != null) {
				try {
					ss.close();
				} catch (IOException e) {
				}
			}
		}

		return false;
	}
}
