/*
 * Drives TncProtocol through its states over a NullConnection that records every transmitted
 * frame. The TncDialect comes from properties set in setUp. A command moves the protocol from
 * S_OPEN to S_COMMAND until a line matching its response arrives. A batch stays in S_STEP until
 * the terminal prompt has been received once per step. Other tests check how the dialect formats
 * sentences and booleans, that it rejects a missing enter key, that commands run back to back
 * while a second thread answers, and that monitored packets reach the station cache.
 */
package org.jalmelia.io.tests.unit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.jalmelia.io.aprs.AprsPacket;
import org.jalmelia.io.aprs.tnc.TncDialect;
import org.jalmelia.io.aprs.tnc.TncProtocol;
import org.jalmelia.io.aprs.tnc.TncState;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

/**
 * TncDialect sentences and TncProtocol commands and batches over a connection.
 */
public class TncProtocolTest {

	private final List<String> sent = new ArrayList<String>();
	/**
	 * Overriding internalTransmit records each outgoing frame as a string and reports success, so
	 * tests can assert exactly what was written.
	 */
	private final NullConnection<AprsPacket> cnn = new NullConnection<AprsPacket>() {
		@Override
		protected boolean internalTransmit(byte[] b) {
			sent.add(new String(b));
			return true;
		}
	};
	private Properties properties;
	private TncProtocol protocol;

	@Before
	public void setUp() throws Exception {
		properties = new Properties();
		properties.setProperty(TncDialect.S_HEAD, "");
		properties.setProperty(TncDialect.S_TAIL, "\n");
		properties.setProperty(TncDialect.K_ENTER, "\r");
		properties.setProperty(TncDialect.R_TERMINAL, "cmd:");
		properties.setProperty(TncDialect.A_ON, "ON");
		properties.setProperty(TncDialect.A_OFF, "OFF");
		properties.setProperty(TncDialect.C_MYCALL, "MYCALL %s");
		properties.setProperty(TncDialect.R_MYCALL, "MYCALL was");
		properties.setProperty(TncDialect.C_COMPRESS, "COMPRESS %s");
		properties.setProperty(TncDialect.C_VERSION, "VERSION");
		properties.setProperty(TncDialect.C_DISPLAY, "DISPLAY");
		// The setup batch lists command keys separated by ';', which dialect.batch resolves in
		// order to their sentences.
		properties.setProperty(TncDialect.B_SETUP, TncDialect.C_VERSION + ";" + TncDialect.C_DISPLAY);
		protocol = new TncProtocol(new TncDialect(properties));
		// Opening the connection leaves the protocol in S_OPEN, the state every test starts from.
		cnn.open(protocol);
	}

	@Test
	public void testDialectSentences() {
		TncDialect dialect = new TncDialect(properties);

		Assert.assertEquals(Arrays.asList("VERSION", "DISPLAY"), Arrays.asList(dialect.batch(TncDialect.B_SETUP)));
		Assert.assertEquals("MYCALL N0CALL", dialect.command(TncDialect.C_MYCALL, "N0CALL"));
		// Boolean arguments are written with the A_ON and A_OFF words.
		Assert.assertEquals("COMPRESS OFF", dialect.command(TncDialect.C_COMPRESS, Boolean.FALSE));
		properties.remove(TncDialect.A_ON);
		// With A_ON removed the dialect still yields "ON", so a default applies when that word is
		// absent.
		Assert.assertEquals("COMPRESS ON", new TncDialect(properties).getCOMPRESS(true));

		// K_ENTER has no such default, and a dialect without it must throw
		// IllegalArgumentException.
		properties.remove(TncDialect.K_ENTER);
		try {
			new TncDialect(properties);
			Assert.fail("dialect without " + TncDialect.K_ENTER + " accepted");
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void testCommandIsSentAndResponseReturnsToOpen() throws Exception {
		Assert.assertEquals(TncState.S_OPEN, protocol.getState());

		Assert.assertTrue(protocol.execute(cnn, TncDialect.C_MYCALL, "N0CALL"));
		// The sentence ends with the K_ENTER value "\r", not the S_TAIL "\n".
		Assert.assertEquals(Arrays.asList("MYCALL N0CALL\r"), sent);
		Assert.assertEquals(TncState.S_COMMAND, protocol.getState());

		// A line that does not match R_MYCALL leaves the command waiting in S_COMMAND.
		protocol.receive(cnn, "unrelated line\n", true);
		Assert.assertEquals(TncState.S_COMMAND, protocol.getState());
		protocol.receive(cnn, "MYCALL was NOCALL\n", true);
		Assert.assertEquals(TncState.S_OPEN, protocol.getState());
	}

	@Test
	public void testBatchSendsStepsInOrder() throws Exception {
		Assert.assertTrue(protocol.execute(cnn, TncDialect.B_SETUP));
		Assert.assertEquals(TncState.S_STEP, protocol.getState());

		// Each R_TERMINAL prompt advances the batch. After the second prompt both steps have gone
		// out in order and the protocol is back in S_OPEN.
		protocol.receive(cnn, "cmd:\n", true);
		Assert.assertEquals(TncState.S_STEP, protocol.getState());
		protocol.receive(cnn, "cmd:\n", true);

		Assert.assertEquals(Arrays.asList("VERSION\r", "DISPLAY\r"), sent);
		Assert.assertEquals(TncState.S_OPEN, protocol.getState());
		// The key is not in the dialect, so execute returns false instead of sending.
		Assert.assertFalse(protocol.execute(cnn, "command.unknown"));
	}

	@Test(timeout = 10000)
	public void testCommandsOneAfterAnotherWhileTheTncAnswers() throws Exception {
		// Stands in for the TNC by spinning and answering with the terminal prompt whenever it
		// sees S_COMMAND, which returns the protocol to S_OPEN.
		Thread tnc = new Thread() {
			@Override
			public void run() {
				try {
					while (!isInterrupted()) {
						if (protocol.getState() == TncState.S_COMMAND) {
							protocol.receive(cnn, "cmd:\n", true);
						}
					}
				} catch (Exception ignored) {
				}
			}
		};
		// As a daemon thread it cannot keep the JVM alive, and the test timeout bounds the whole
		// run.
		tnc.setDaemon(true);
		tnc.start();
		try {
			for (int i = 0; i < 300; i++) {
				// Each execute waits for S_OPEN first, and 300 rounds give the two threads many
				// chances to interleave on the protocol's shared state.
				while (protocol.getState() != TncState.S_OPEN) {
					Thread.yield();
				}
				Assert.assertTrue(protocol.execute(cnn, TncDialect.C_VERSION));
			}
		} finally {
			tnc.interrupt();
		}
	}

	@Test
	public void testMonitorLineReachesStationCache() throws Exception {
		// An APRS monitor line in source>destination,path:info form, whose source callsign is
		// expected to land in the cache.
		protocol.receive(cnn, "N0CALL>APRS,WIDE1-1:!4930.00N/07245.00W>monitored\n", true);

		Assert.assertTrue(protocol.getCache().contains("N0CALL"));
	}
}
