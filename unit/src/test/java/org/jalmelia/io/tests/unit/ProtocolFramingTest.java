/*
 * Exercises DefaultProtocol framing against an in-memory EchoConnection: a second head restarts a
 * frame, and a buffer that fills without reaching a tail is thrown away before the next frame.
 * Further tests check Buffer.head and its padded form, and a round trip over a socket to a local
 * EchoServer, where a listener queues each received payload. The last test checks that
 * transmitting after the connection is closed raises IOException.
 */
package org.jalmelia.io.tests.unit;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jalmelia.io.Buffer;
import org.jalmelia.io.DefaultPacket;
import org.jalmelia.io.DefaultProtocol;
import org.jalmelia.io.event.PacketAdapter;
import org.jalmelia.io.event.PacketEvent;
import org.jalmelia.io.socket.SocketSession;
import org.junit.Assert;
import org.junit.Test;

/**
 * Framing rules of AbstractProtocol and the open state of AbstractConnection.
 */
public class ProtocolFramingTest {

	/**
	 * JUnit creates a fresh test object for each test method, so this connection is never shared
	 * between tests.
	 */
	private final EchoConnection<DefaultPacket> cnn = new EchoConnection<DefaultPacket>();

	@Test
	public void testHeadDropsPartialFrame() throws IOException {
		DefaultProtocol<DefaultPacket, EchoParser> protocol = new DefaultProtocol<DefaultPacket, EchoParser>('[', '\n', new EchoParser());

		// The first '[' opens a frame holding "lost", the second '[' discards it and opens a new
		// one, and '\n' closes "kept", so the test expects exactly one packet.
		List<DefaultPacket> list = protocol.receive(cnn, "[lost[kept\n", true);

		Assert.assertEquals(1, list.size());
		Assert.assertEquals("kept", list.get(0).getPayload());
	}

	@Test
	public void testFullBufferWithoutTailIsDropped() throws IOException {
		// The protocol has an empty head and a CRLF tail, and the 4 makes "FULL" fill the buffer
		// exactly without reaching a tail.
		DefaultProtocol<DefaultPacket, EchoParser> protocol = new DefaultProtocol<DefaultPacket, EchoParser>(new byte[] {}, "\r\n".getBytes(), 4, new EchoParser());

		// The four bytes give no packet and must be dropped, so the next call yields "OK" alone
		// rather than "FULLOK".
		Assert.assertTrue(protocol.receive(cnn, "FULL", true).isEmpty());
		List<DefaultPacket> list = protocol.receive(cnn, "OK\r\n", true);

		Assert.assertEquals(1, list.size());
		Assert.assertEquals("OK", list.get(0).getPayload());
	}

	@Test
	public void testBufferHeadTakesFirstBytes() {
		Buffer buffer = new Buffer(8);
		for (byte b : "HEAD-TAI".getBytes()) {
			buffer.put(b);
		}

		Assert.assertEquals("HEA", new String(buffer.head(3)));
		// The byte variant replaces the last of the three bytes with '!', as the expected "HE!"
		// shows.
		Assert.assertEquals("HE!", new String(buffer.head(3, (byte) '!')));
	}

	@Test
	public void testWholePacketGoesOutWithTailAndComesBack() throws Exception {
		// Picks a free local port in SocketSessionTest's range so the server does not clash with
		// other listeners.
		int port = EchoServer.getNextAvailablePort(SocketSessionTest.MIN_PORT_NUMBER, SocketSessionTest.MIN_PORT_NUMBER, SocketSessionTest.MAX_PORT_NUMBER);
		EchoServer server = new EchoServer("localhost", port, new byte[] {}, "\n".getBytes(), 1024);
		SocketSession<DefaultPacket> session = new SocketSession<DefaultPacket>();
		final BlockingQueue<String> received = new LinkedBlockingQueue<String>();
		// Packets may be delivered on another thread, so a blocking queue hands the payloads to
		// the test thread.
		session.addListener(new PacketAdapter() {
			@Override
			public void onReceive(PacketEvent e) {
				received.add(e.getPacket().getPayload());
			}
		});
		server.start();
		try {
			session.open(new DefaultProtocol<DefaultPacket, EchoParser>(new byte[] {}, "\n".getBytes(), new EchoParser()), server.getHost(), port);

			List<DefaultPacket> sent = session.transmit(server.getHost(), "PING", false);

			Assert.assertEquals("PING", sent.get(0).getPayload());
			Assert.assertEquals("PING", received.poll(10, TimeUnit.SECONDS));
			// A second poll that times out shows the echo came back as one packet, neither split
			// nor repeated.
			Assert.assertNull(received.poll(200, TimeUnit.MILLISECONDS));
		} finally {
			// Cleanup sits in finally so that a failed assertion still frees the port and stops
			// the server thread.
			session.closeAll();
			server.interrupt();
		}
	}

	@Test(expected = IOException.class)
	public void testTransmitOnClosedConnectionThrows() throws IOException {
		DefaultProtocol<DefaultPacket, EchoParser> protocol = new DefaultProtocol<DefaultPacket, EchoParser>(new byte[] {}, "\n".getBytes(), new EchoParser());
		NullConnection<DefaultPacket> connection = new NullConnection<DefaultPacket>();
		connection.open(protocol);
		// Opening and then closing leaves the protocol pointing at a connection that is no longer
		// open, and transmit must then throw IOException.
		connection.close();

		protocol.transmit(connection, "LOST", false);
	}
}
