/*
 * JUnit tests for SocketSession using a local EchoServer. setUp picks a free port between 12000
 * and 12100 and binds an EchoServer there with a newline tail. The server thread is started, and
 * the session connected, only by startup inside testIO. The other tests check the session type,
 * that a failed open leaves nothing registered, and that a connection is already open when its
 * first packet is delivered.
 */
package org.jalmelia.io.tests.unit;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import org.jalmelia.io.DefaultPacket;
import org.jalmelia.io.DefaultProtocol;
import org.jalmelia.io.event.PacketAdapter;
import org.jalmelia.io.event.PacketEvent;
import org.jalmelia.io.event.PacketListener;
import org.jalmelia.io.socket.SocketConnection;
import org.jalmelia.io.socket.SocketSession;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * {@link SocketSession} unit tests.
 *
 */
public class SocketSessionTest {

	private static final Logger LOGGER = Logger.getLogger(SocketSessionTest.class.getName());
	private static final String EOF = "\n";
	private static final String RECEIVE = "RECEIVE";
	private static final String TRANSMIT = "TRANSMIT";
	private static final String HOST = "localhost";
	
	static final int MIN_PORT_NUMBER = 12000;
	static final int MAX_PORT_NUMBER = 12100;
	static final int PORT = MIN_PORT_NUMBER;
	
	private String host = HOST;
	private int port;
	
	/**
	 * Together with unit, this gives the latch wait in testIO up to one hour for the echoed
	 * packet.
	 */
	private long wait = 1;
	private TimeUnit unit = TimeUnit.HOURS;
	private EchoServer server;
	private EchoParser parser;
	private DefaultProtocol<DefaultPacket, EchoParser> protocol;
	private SocketSession<DefaultPacket> session;
	private SocketConnection<DefaultPacket> connection;
	
	@Before
	public void setUp() throws Exception {

		// Initialize parser
		parser = new EchoParser();
		
		// Initialize protocol
		protocol = new DefaultProtocol<DefaultPacket, EchoParser>(new byte[]{}, EOF.getBytes(), parser);
		
		// The same port is passed as both start and min, so the scan covers the whole range from
		// 12000 to 12100.
		port = EchoServer.getNextAvailablePort(MIN_PORT_NUMBER, MIN_PORT_NUMBER, MAX_PORT_NUMBER);
		
    	// Initialize server
		server = new EchoServer(host, port, new byte[]{}, EOF.getBytes(), 1024);

		// Setup session
		session = new SocketSession<DefaultPacket>();
	}
	
	@After
	public void tearDown() throws Exception {

		session.closeAll();
		server.interrupt();
	}

	@Test
	public void testGetType() {
		
		Assert.assertEquals("SOCKET", session.getType());
	}

	@Test
	public void testFailedOpenRegistersNothing() throws IOException {
		// An empty host cannot be opened, and the session must then not keep a connection under
		// that name.
		Assert.assertFalse(session.open(protocol, "", port).isOpen());
		Assert.assertNull(session.getConnection(""));
	}

	@Test
	public void testBytesSentAtOnceMeetAnOpenConnection() throws IOException {
		final boolean[] open = new boolean[1];
		// The reader runs on the opening thread, so it reads until the peer closes.
		final SocketConnection<DefaultPacket> cnn = new SocketConnection<DefaultPacket>(host, Runnable::run);
		protocol.addListener(new PacketAdapter() {
			@Override
			public void onReceive(PacketEvent e) {
				// Records whether the connection already counts as open at the moment a packet
				// arrives, which is what the test asserts.
				open[0] = cnn.isOpen();
			}
		});
		// Port 0 lets the system pick a free loopback port. The peer thread writes one framed
		// packet and then closes, which ends the synchronous read inside open.
		try (ServerSocket peer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				try (Socket s = peer.accept()) {
					s.getOutputStream().write(RECEIVE.concat(EOF).getBytes());
				} catch (IOException ignored) {
				}
			}).start();
			cnn.open(protocol, host, peer.getLocalPort());
		} finally {
			cnn.close();
		}
		Assert.assertTrue(open[0]);
	}

	@Test
	public void testIO() throws IOException, InterruptedException, BrokenBarrierException {
		
		final int[] io = new int[2];
		final String[][] callback = new String[2][2];
		// Three events are expected: the local RECEIVE packet, the TRANSMIT packet sent to the
		// server, and the server's echo of TRANSMIT arriving as a second received packet.
		final CountDownLatch latch = new CountDownLatch(3);
		
		session.addListener(new PacketListener() {

			@Override
			public void onReceive(PacketEvent cnn) {

				callback[0][io[0]] = cnn.getPacket().getPayload();
				LOGGER.info("onReceive: [" + callback[0][io[0]] + "]");
				io[0]++;
				latch.countDown();
			}

			@Override
			public void onTransmit(PacketEvent cnn) {

				callback[1][io[1]] = cnn.getPacket().getPayload();
				LOGGER.info("onTransmit: [" + callback[1][io[1]] + "]");
				io[1]++;
				latch.countDown();
			}
		});
		
		// Start server
		startup();
		
		session.receive(host, RECEIVE, true);
		Assert.assertEquals("Received: Unexpected packet", null, callback[0][0]);
		session.receive(host, EOF, true);
		Assert.assertEquals("Received: Unexpected number of packets", 1L, io[0]);
		Assert.assertEquals("Received: Unexpected tokens", RECEIVE, callback[0][0]);
		
		session.transmit(host, TRANSMIT, true);
		Assert.assertEquals("Transmited: Unexpected packet", null, callback[1][0]);
		session.transmit(host, EOF, true);
		
		Assert.assertTrue("Callback missing", latch.await(wait, unit));
		// The second received packet is the server's echo, which arrives asynchronously, hence the
		// latch wait above.
		Assert.assertEquals("Received: Unexpected number of packets", 2L, io[0]);
		Assert.assertEquals("Received: Unexpected tokens", TRANSMIT, callback[0][1]);
		
		Assert.assertEquals("Transmited: Unexpected number of packets", 1L, io[1]);
		Assert.assertEquals("Transmited: Unexpected tokens", TRANSMIT, callback[1][0]);
		
		// Send loop back
		shutdown();
	}
	
	private void startup() throws IOException, InterruptedException, BrokenBarrierException {
		
		// This calls Thread.start directly, because the varargs start needs a wait value. The
		// server therefore replies with no delay and no canned responses, answering each completed
		// frame from its buffer.
		server.start();
		connection = session.open(protocol, server.getHost(), port);
	}
	
	private void shutdown() throws IOException, InterruptedException {
		
		connection.close();
		server.interrupt();
	}
}
