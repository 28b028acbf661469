/*
 * Checks AprsParser and the static APRS helpers on several inputs: NMEA sentences, compressed,
 * uncompressed and backquote-format positions, AX.25 frames and packet headers. Each test parses a
 * whole TNC-2 packet string and reads the first report of the returned list. The parse helper puts
 * an N0CALL>APRS: header before each NMEA sentence. The frame helper builds raw AX.25 bytes with
 * APRS.toAddress, so toAPRS can be fed both accepted and rejected frames. Broken packets are
 * expected to give a report marked invalid, not an exception.
 */
package org.jalmelia.io.aprs.tests.unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.util.Calendar;
import java.util.TimeZone;

import org.jalmelia.io.ParseException;
import org.jalmelia.io.aprs.APRS;
import org.jalmelia.io.aprs.AprsDirection;
import org.jalmelia.io.aprs.AprsNmea;
import org.jalmelia.io.aprs.AprsParser;
import org.jalmelia.io.aprs.AprsPosition;
import org.jalmelia.io.aprs.AprsReport;
import org.jalmelia.io.aprs.AprsSymbol;
import org.junit.Test;

/**
 * NMEA sentences, AX.25 frames and the reports the parser marks invalid.
 */
public class AprsModelTest {
	/**
	 * The sentence stops at its '*'. Each test appends the two checksum characters, either the
	 * right pair or a wrong one.
	 */
	private static final String RMC = "$GPRMC,123519,A,4807.038,N,01131.000,E,022.4,084.4,230394,003.1,W*";
	// Its checksum, 05, is under 0x10 and so written with a leading zero.
	private static final String GGA = "$GPGGA,123519,4807.038,S,01131.000,W,1,08,0.9,545.4,M,46.9,,,*";
	/**
	 * GLL carries no checksum, so on its own it is a piece the parser passes over.
	 */
	private static final String GLL = "$GPGLL,4807.038,N,01131.000,E";
	/**
	 * 4930.000 N and 07245.000 W give 49 + 30/60 = 49.5 and -(72 + 45/60) = -72.75 degrees.
	 */
	private static final String WPL = "$GPWPL,4930.000,N,07245.000,W,WPT1*31";

	private final AprsParser parser = new AprsParser();

	@Test
	public void nmeaSentenceWithRightChecksumGivesPointAndTimeOfDay() throws ParseException {
		// 48.1173 comes from 48 + 07.038/60, and 11.5167 from 11 + 31.000/60.
		AprsNmea rmc = parse(RMC + "6A");
		assertPoint(rmc, 48.1173, 11.5167);
		assertTimeOfDay(rmc);
		AprsDirection d = (AprsDirection) rmc.getExtension();
		assertEquals(25.8, d.getSpeed(), 0.0001); // 22.4 knots in mph
		assertEquals(84.4, d.getCourse(), 0.0001);

		// GGA names S and W, so both coordinates come out negative.
		AprsNmea gga = parse(GGA + "05");
		assertPoint(gga, -48.1173, -11.5167);
		assertTimeOfDay(gga);
	}

	@Test
	public void nmeaSentenceWithWrongChecksumGivesNoPoint() throws ParseException {
		// Only the last checksum character differs. The expected null point shows that a mismatch
		// drops the position, while parse still returns an NMEA report.
		assertNull(parse(RMC + "6B").getPoint());
	}

	@Test
	public void nmeaEachCheckedPieceIsReadOnItsOwn() throws ParseException {
		assertPoint(parse(WPL), 49.5, -72.75);
		// GLL with its own checksum is followed directly by WPL, and the expected point is WPL's.
		assertPoint(parse(GLL + "*69" + WPL), 49.5, -72.75);
		// A piece without a checksum is passed over.
		assertTrue(parse(GLL).isValid());
	}

	@Test
	public void positionExtensionsLeaveTheRestAsComment() throws ParseException {
		// The compressed position's extension part is expected to be used up by the altitude. That
		// leaves no extension object and only hello as the comment.
		AprsPosition gga = (AprsPosition) parser.parse("N0CALL>APRS:!/5L!!<*e7>S]Shello").get(0);
		assertEquals(10005, gga.getAltitude(), 0.0001);
		assertNull(gga.getExtension());
		assertEquals("hello", gga.getComment());
		// A compressed position with different extension characters also leaves only hello as the
		// comment.
		assertEquals("hello", parser.parse("N0CALL>APRS:!/5L!!<*e7>7P#hello").get(0).getComment());
		// The /A=001234 altitude is cut out of the middle of the comment. The spaces on both sides
		// of it stay, so two spaces remain.
		assertEquals("hello  world", parser.parse("N0CALL>APRS:!4930.00N/07245.00W>hello /A=001234 world").get(0).getComment());
		// This packet is expected to have no altitude and to keep everything after its position
		// and symbol as the comment.
		AprsPosition mice = (AprsPosition) parser.parse("N0CALL-9>T2SP0W,WIDE1-1:`c51!f?>/:-}").get(0);
		assertNull(mice.getAltitude());
		assertEquals(":-}", mice.getComment());
	}

	@Test
	public void ax25FrameBecomesTnc2Text() throws ParseException {
		// The frame lists the destination before the source, while the text puts the source first.
		// The H bit set for DIGI1 comes back as its '*'.
		assertEquals("N0CALL-9>APRS,DIGI1*,DIGI2:>Hello",
				APRS.toAPRS(frame(0x03, 0xF0, ">Hello", "APRS", "N0CALL-9", "DIGI1*", "DIGI2")));
		assertEquals("N0CALL>APRS:>Hello", APRS.toAPRS(frame(0x03, 0xF0, ">Hello", "APRS", "N0CALL")));
	}

	@Test
	public void ax25FrameIsRejected() throws ParseException {
		// Each of these must be refused: 18 zero bytes, a control byte other than 0x03, and a
		// protocol id other than 0xF0.
		byte[][] frames = {
			new byte[18],
			frame(0x13, 0xF0, ">Hello", "APRS", "N0CALL"),
			frame(0x03, 0x0F, ">Hello", "APRS", "N0CALL") };
		for (byte[] f : frames) {
			try {
				APRS.toAPRS(f);
				fail("Accepted a frame of " + f.length + " bytes");
			} catch (ParseException e) {
				// expected
			}
		}
	}

	@Test
	public void callsignRoundTripsThroughAddress() throws ParseException {
		// Encoding a callsign and decoding it again from offset 0 must give back the callsign with
		// its SSID.
		assertEquals("DL1ABC-9", APRS.toCallsign(APRS.toAddress("DL1ABC-9", true), 0));
	}

	@Test
	public void brokenPacketGivesInvalidReport() throws ParseException {
		// Three broken packets: an empty one, one with the unknown data type x, and a header with
		// no ':'. Each must give a report with isValid false rather than throw.
		for (String p : new String[] { "", "N0CALL>APRS:x unknown DTI", "N0CALL>APRS,WIDE1-1 no colon" }) {
			AprsReport r = parser.parse(p).get(0);
			assertFalse("Valid: [" + p + "]", r.isValid());
		}
	}

	@Test
	public void miceCourseTakesHundredsFromDc() throws ParseException {
		assertEquals(35, course("N0CALL-9>T2SP0W,WIDE1-1:`c51!f?>/"), 0.0001);
		assertEquals(190, course("N0CALL>123TU6:`{:NlOv>\\"), 0.0001);
	}

	@Test
	public void compressedLowercaseTableIsDigitOverlayOnAlternateTable() throws ParseException {
		// The test expects the lowercase table character to be read as the alternate table, with
		// the digit 2 as overlay.
		AprsSymbol symbol = parser.parse("N0CALL>APRS:@092345zc::!!3x!!#   ").get(0).getSymbol();
		assertEquals(1, symbol.getTable());
		assertEquals('2', symbol.getOverlay());
	}

	@Test
	public void headerWithoutGreaterThanFailsWithParseException() throws ParseException {
		// The error text is the exception's class name, then ': ', then HDR's message. So the
		// check pins the failure to the missing '>' branch of HDR.parse.
		AprsReport r = parser.parse("N0CALL:>status").get(0);
		assertFalse(r.isValid());
		assertTrue(r.getError(), r.getError().startsWith(ParseException.class.getName() + ": Invalid header. No '>' found ["));
	}

	private double course(String packet) throws ParseException {
		return ((AprsDirection) parser.parse(packet).get(0).getExtension()).getCourse();
	}

	private AprsNmea parse(String sentence) throws ParseException {
		return (AprsNmea) parser.parse("N0CALL>APRS:" + sentence).get(0);
	}

	private static void assertPoint(AprsNmea nmea, double lat, double lon) {
		assertEquals(lat, nmea.getPoint().getY(), 0.0001);
		assertEquals(lon, nmea.getPoint().getX(), 0.0001);
	}

	/**
	 * NMEA times are UTC; both sentences carry 12:35:19.
	 */
	private static void assertTimeOfDay(AprsNmea nmea) {
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.setTime(nmea.getTime());
		assertEquals("12:35:19", String.format("%02d:%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)));
		assertFalse(nmea.isTimeEstimate());
		assertTrue(nmea.isNMEA());
	}

	/**
	 * AX.25 UI frame: destination, source and digipeaters ("*" sets the H bit), the end bit on
	 * the last address, then control, protocol id and information.
	 */
	private static byte[] frame(int control, int pid, String info, String... calls) throws ParseException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < calls.length; i++) {
			byte[] a = APRS.toAddress(calls[i].replace("*", ""), true);
			// OR-ing into byte 6 keeps the SSID bits that toAddress wrote there. The '*' was
			// removed before encoding, so it never reaches the callsign.
			a[6] |= (calls[i].endsWith("*") ? 0x80 : 0) | (i == calls.length - 1 ? 0x01 : 0);
			// Only 7 bytes per address are written, so toAddress must return at least that many.
			out.write(a, 0, 7);
		}
		out.write(control);
		out.write(pid);
		byte[] b = info.getBytes();
		out.write(b, 0, b.length);
		return out.toByteArray();
	}
}
