/*
 * JUnit tests for SerialSession on the first serial port the system reports. setUp builds an echo
 * protocol framed by a 0x0 head and a newline tail and opens a connection on that port, and
 * tearDown closes it. The tests check the session's type, its port list, its protocol and
 * connection lookups, and the framing of receive and transmit data injected locally, as seen by a
 * packet listener.
 */
package org.jalmelia.io.tests.unit;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.BrokenBarrierException;
import java.util.logging.Logger;

import org.jalmelia.io.DefaultPacket;
import org.jalmelia.io.DefaultProtocol;
import org.jalmelia.io.event.PacketEvent;
import org.jalmelia.io.event.PacketListener;
import org.jalmelia.io.serial.SerialConnection;
import org.jalmelia.io.serial.SerialSession;
import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * {@link SerialSession} unit tests.
 *
 */
public class SerialSessionTest {

	private static final String PORT = "PORT";
	private static final String EOF = "\n";
	private static final String RECEIVE = "RECEIVE";
	private static final String TRANSMIT = "TRANSMIT";
	private static final String NO_PORTS_FOUND = "No serial ports found on test OS";
	
	private static final Logger LOGGER = Logger.getLogger(SerialSessionTest.class.getName());
	private String port;
	private EchoParser parser;
	private DefaultProtocol<DefaultPacket, EchoParser> protocol;
	private SerialSession<DefaultPacket> session;
	private SerialConnection<DefaultPacket> connection;
	
	@Before
	public void setUp() throws Exception {

		// Initialize parser
		parser = new EchoParser();
		
		// Initialize protocol
		protocol = new DefaultProtocol<DefaultPacket, EchoParser>((char) 0x0, (char) 0xA, parser);
    	
		// Setup session
		session = new SerialSession<DefaultPacket>();
		
		// Open first port found
		List<String> ports = session.getPorts();
		if(ports.isEmpty()) {
			LOGGER.warning(NO_PORTS_FOUND);
		}
		
		// With no ports, the fixed name PORT is used so that open and close still run, and the
		// lookup assertions carry the NO_PORTS_FOUND message if they fail.
		port = ports.size() > 0 ? session.getPorts().get(0): PORT;
		connection = (SerialConnection<DefaultPacket>) session.open(protocol, port);
	}
	
	@After
	public void tearDown() throws Exception {

		session.close(port);
	}

	@Test
	public void testGetType() {
		
		Assert.assertEquals("SERIAL", session.getType());
	}

	@Test
	public void testGetPorts() {
		
		Assert.assertTrue(session.getPorts() != null);
	}

	@Test
	public void testGetProtocol() {

		Assert.assertEquals(NO_PORTS_FOUND, protocol, session.getProtocol(port));
	}

	@Test
	public void testGetObserver() {
		
		Assert.assertEquals(NO_PORTS_FOUND, connection, session.getConnection(port));
	}

	@Test
	public void testIO() throws IOException, InterruptedException, BrokenBarrierException {
		
		// io counts packets per direction (0 for receive, 1 for transmit) and callback stores
		// their payloads; arrays let the anonymous listener update them.
		final int[] io = new int[2];
		final String[][] callback = new String[2][2];
		
		session.addListener(new PacketListener() {

			@Override
			public void onReceive(PacketEvent cnn) {

				callback[0][io[0]] = cnn.getPacket().getPayload();
				LOGGER.info("onReceive: " + callback[0][io[0]]);
				io[0]++;
			}

			@Override
			public void onTransmit(PacketEvent cnn) {

				callback[1][io[1]] = cnn.getPacket().getPayload();
				LOGGER.info("onTransmit: " + callback[1][io[1]]);
				io[1]++;
			}
		});
		
		// RECEIVE alone has no newline tail, so no packet completes and the listener is not called
		// yet.
		session.receive(port, RECEIVE, true);
		Assert.assertEquals("Received: Unexpected packet", null, callback[0][0]);
		// The newline closes the frame, giving one packet whose payload is RECEIVE without the
		// delimiter.
		session.receive(port, EOF, true);

		Assert.assertEquals("Received: Unexpected number of packets", 1L, io[0]);
		Assert.assertEquals("Received: Unexpected tokens", RECEIVE, callback[0][0]);
		
		session.transmit(port, TRANSMIT, true);
		Assert.assertEquals("Transmited: Unexpected packet", null, callback[1][0]);
		// Transmit is framed the same way, so the packet event fires only once EOF follows
		// TRANSMIT.
		session.transmit(port, EOF, true);
		
		Assert.assertEquals("Transmited: Unexpected number of packets", 1L, io[1]);
		Assert.assertEquals("Transmited: Unexpected tokens", TRANSMIT, callback[1][0]);
	}
}
