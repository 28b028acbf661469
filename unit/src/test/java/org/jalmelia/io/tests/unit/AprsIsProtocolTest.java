/*
 * Drives the APRS-IS login state machine of AprsIsProtocol in two ways: over a local socket to an
 * EchoServer, and over a NullConnection that records the bytes it transmits. It also checks that
 * AprsIsParams parses and rebuilds a login line. State names and station changes reach the test
 * through listeners that fill blocking queues, because the socket reader runs on another thread.
 * Each poll waits up to ten seconds.
 */
package org.jalmelia.io.tests.unit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.jalmelia.fsm.event.FsmEvent;
import org.jalmelia.fsm.event.FsmListener;
import org.jalmelia.io.aprs.AprsPacket;
import org.jalmelia.io.aprs.event.AprsCacheListener;
import org.jalmelia.io.aprs.event.AprsEvent;
import org.jalmelia.io.aprs.is.AprsIsParams;
import org.jalmelia.io.aprs.is.AprsIsParser;
import org.jalmelia.io.aprs.is.AprsIsProtocol;
import org.jalmelia.io.aprs.is.AprsIsRequest;
import org.jalmelia.io.socket.SocketConnection;
import org.junit.Assert;
import org.junit.Test;

/**
 * The APRS-IS login through the FSM, and the login line of AprsIsParams.
 */
public class AprsIsProtocolTest {

	private static final String LOGIN = "user N0CALL pass 13023 vers test 1";

	@Test
	public void testLoginVerifiedThenPacketReachesCache() throws Exception {
		int port = EchoServer.getNextAvailablePort(SocketSessionTest.MIN_PORT_NUMBER, SocketSessionTest.MIN_PORT_NUMBER, SocketSessionTest.MAX_PORT_NUMBER);
		EchoServer server = new EchoServer("localhost", port, new byte[] {}, "\r\n".getBytes(), 1024);
		final BlockingQueue<String> states = new LinkedBlockingQueue<String>();
		final BlockingQueue<AprsEvent> stations = new LinkedBlockingQueue<AprsEvent>();
		AprsIsProtocol protocol = new AprsIsProtocol();
		// The unverified test shows that receiving a banner makes the protocol transmit the login
		// line from these params.
		protocol.setParams(new AprsIsParams(LOGIN));
		protocol.addListener(new FsmListener() {
			@Override
			public void onChanged(FsmEvent e) {
				states.add(e.getCurrentStateName());
			}
		});
		protocol.addListener(new AprsCacheListener() {
			@Override
			public void onAprsCacheChange(AprsEvent e) {
				stations.add(e);
			}
		});
		SocketConnection<AprsPacket> cnn = new SocketConnection<AprsPacket>("localhost");
		// The server answers the first frame, which ends in CRLF only if the login line does,
		// with the logresp line, and the next one with a packet line.
		server.start(0, "# logresp N0CALL verified, server TEST\r\n", "N0CALL>APRS,TCPIP*:!4930.00N/07245.00W>relayed\r\n");
		try {
			cnn.open(protocol, "localhost", port);
			// Opening the connection is expected to report S_OPEN as the first state.
			Assert.assertEquals(AprsIsProtocol.S_OPEN, states.poll(10, TimeUnit.SECONDS));

			// The banner starts the login. The server answers the login frame with the logresp
			// line.
			protocol.receive(cnn, "# test banner\r\n", true);
			// The logresp line may be handled on the reader thread before WAITING is logged here.
			List<String> login = Arrays.asList(states.poll(10, TimeUnit.SECONDS), states.poll(10, TimeUnit.SECONDS));
			// The two states can arrive in either order, so the check does not depend on it.
			Assert.assertTrue(login.toString(), login.contains(AprsIsProtocol.S_WAITING) && login.contains(AprsIsProtocol.S_VERIFIED));

			// This keepalive is the second frame, and the server answers it with the packet line.
			// Parsing that line must report N0CALL as detected in the protocol's cache.
			protocol.transmit(cnn, "# keepalive", false);
			AprsEvent e = stations.poll(10, TimeUnit.SECONDS);
			Assert.assertEquals(AprsEvent.DETECTED, e.getType());
			Assert.assertTrue(protocol.getCache().contains("N0CALL"));
		} finally {
			cnn.close();
			server.interrupt();
		}
		// This is reached only if the try block passed. Closing is expected to report S_IDLE last.
		Assert.assertEquals(AprsIsProtocol.S_IDLE, states.poll(10, TimeUnit.SECONDS));
	}

	@Test
	public void testLoginUnverified() throws Exception {
		final List<String> sent = new ArrayList<String>();
		NullConnection<AprsPacket> cnn = new NullConnection<AprsPacket>() {
			@Override
			protected boolean internalTransmit(byte[] b) {
				sent.add(new String(b));
				return true;
			}
		};
		AprsIsProtocol protocol = new AprsIsProtocol();
		// A passcode of -1 is sent exactly as given.
		protocol.setParams(new AprsIsParams("user N0CALL pass -1"));
		cnn.open(protocol);

		// The banner and the logresp arrive in one buffer. The protocol must split them at CRLF
		// and handle both lines in turn.
		protocol.receive(cnn, "# test banner\r\n# logresp N0CALL unverified, server TEST\r\n", true);

		// Only the login line is transmitted, ending in CRLF. The unverified logresp leaves the
		// machine in S_UNVERIFIED.
		Assert.assertEquals(1, sent.size());
		Assert.assertTrue(sent.get(0).startsWith("user N0CALL pass -1"));
		Assert.assertTrue(sent.get(0).endsWith("\r\n"));
		Assert.assertEquals(AprsIsProtocol.S_UNVERIFIED, protocol.getCurrentState());
	}

	@Test
	public void testParamsParseAndFormatLogin() throws Exception {
		AprsIsParams params = new AprsIsParams(LOGIN + " filter r/49/-72/50");

		Assert.assertEquals("N0CALL", params.getUsername());
		Assert.assertEquals("13023", params.getPasscode());
		Assert.assertEquals("1", params.getSoftwareVersion());
		Assert.assertEquals("r/49/-72/50", params.getFilter());
		// toString rebuilds the same line, with the filter last.
		Assert.assertEquals(LOGIN + " filter r/49/-72/50", params.toString());
		// Without a vers part, the rebuilt line adds none.
		Assert.assertEquals("user N0CALL pass -1 filter r/1/2/3", new AprsIsParams("user N0CALL pass -1 filter r/1/2/3").toString());

		// AprsIsParser reads the same login line as a request and keeps its filter.
		AprsIsRequest request = (AprsIsRequest) new AprsIsParser().parse(LOGIN + " filter r/49/-72/50").get(0);
		Assert.assertEquals("r/49/-72/50", request.getFilter());
	}
}
