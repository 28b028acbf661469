/*
 * Checks that the packet parser turns hand-built raw packets into reports with the expected type,
 * header, time flag, symbol, position and extensions. Each test method passes a header and an
 * information field to parse, which assembles the raw line, runs the parser and checks the first
 * report's state and header. The test then chains assert helpers that cast the report, or its
 * extension, to the expected subtype and compare fields. Expected values come from the same string
 * constants that built the packet. Compressed fields are produced by the Utilities encoders, and
 * their output is pinned with assertEquals before use. The parser field is rebuilt by setUp before
 * each test method.
 */
package org.jalmelia.io.aprs.tests.unit;

import com.vividsolutions.jts.geom.Point;

import java.text.DecimalFormat;
import java.util.List;

import junit.framework.TestCase;

import org.jalmelia.io.ParseException;
import org.jalmelia.io.aprs.AprsDirection;
import org.jalmelia.io.aprs.AprsExtension;
import org.jalmelia.io.aprs.AprsExtensionType;
import org.jalmelia.io.aprs.AprsItem;
import org.jalmelia.io.aprs.AprsObject;
import org.jalmelia.io.aprs.AprsPacket;
import org.jalmelia.io.aprs.AprsParser;
import org.jalmelia.io.aprs.AprsPosition;
import org.jalmelia.io.aprs.AprsReport;
import org.jalmelia.io.aprs.AprsReportType;
import org.jalmelia.io.aprs.AprsStatus;
import org.jalmelia.io.aprs.Utilities;
import org.junit.Before;
import org.junit.Test;

/**
 * Because the class extends TestCase, a JUnit 3 runner finds the public void test* methods by name
 * and calls setUp before each of them.
 */
public class AprsParserTest extends TestCase
{

	/**
	 * Shared by all helpers and replaced before every test, so no parser state carries over from
	 * one test method to the next.
	 */
	private AprsParser parser;

	@Before
	public void setUp() throws Exception
	{
		parser = new AprsParser();
	}

	/**
	 * Information-less packets carry only the data type identifier, so parse expects isUnknown to
	 * be true for every case here. The symbol cases check that the symbol is taken from the
	 * destination call.
	 */
	@Test
	public void testSPH() throws ParseException
	{
		AprsReport report;

		// With isTNC2 set to true, the raw line becomes N0CALL>APRS,qAC,DIGI*:" followed by
		// nothing.
		report = parse("SPH Test 1) TNC-2", true, "N0CALL", "APRS", "qAC,DIGI*", '\"', "");
		report = assertTime(report, true);
		log(report);

		// In AEA form the raw line is N0CALL>qAC>DIGI*>APRS:". assertHeader still expects getPath
		// to return "qAC>DIGI*" exactly as given.
		report = parse("SPH Test 2) AEA", false, "N0CALL", "APRS", "qAC>DIGI*", '\"', "");
		report = assertTime(report, true);
		log(report);

		// The GPSMV and GPSC30 destinations must both yield table 0, while GPSNV and GPSE30 below
		// must yield table 1. In all four cases the code is '>' and the overlay is char 0.
		report = parse("SPH Test 3) Primary Symbol from column 'GPSxyz' (DST)", true, "N0CALL", "GPSMV", "qAC,DIGI*", '\"', "");
		assertSymbol(report, 0, '>', (char) 0);
		log(report);

		report = parse("SPH Test 3) Primary Symbol from column 'GPSCnn' (DST)", true, "N0CALL", "GPSC30", "qAC,DIGI*", '\"', "");
		assertSymbol(report, 0, '>', (char) 0);
		log(report);

		report = parse("SPH Test 3) Alternate Symbol from column 'GPSxyz' (DST)", true, "N0CALL", "GPSNV", "qAC,DIGI*", '\"', "");
		assertSymbol(report, 1, '>', (char) 0);
		log(report);

		report = parse("SPH Test 3) Alternate Symbol from column 'GPSEnn' (DST)", true, "N0CALL", "GPSE30", "qAC,DIGI*", '\"', "");
		assertSymbol(report, 1, '>', (char) 0);
		log(report);

	}

	/**
	 * The timestamp is expected to be stripped from the status text. With a leading "260800z", the
	 * status still equals sta and isTimeEstimate becomes false.
	 */
	@Test
	public void testSTA() throws ParseException
	{
		AprsReport report;
		final String tim = "260800z";
		final String sta = "UI-View32 V2.03";

		report = parse("Status Report TEST 1) no timestamp (NTS)", true, "N0CALL", "APRS", "qAC,DIGI*", '>', sta);
		report = assertTime(report, true);
		log(assertStatus(report, sta));

		report = parse("Status Report TEST 2) with timestamp (WTS)", true, "N0CALL", "APRS", "qAC,DIGI*", '>', tim + sta);
		report = assertTime(report, false);
		log(assertStatus(report, sta));

	}

	/**
	 * One set of course, speed, bearing, NRQ and altitude values is checked in uncompressed form
	 * and in compressed form, both with and without a timestamp.
	 */
	@Test
	public void testPOSIT() throws ParseException
	{
		AprsReport report;

		final String lat = "4930.00N";
		final String lon = "07245.00W";
		final String crs = "088";
		final String spd = "036";
		final String brg = "270";
		final String nrq = "729";
		final String alt = "010005";
		final String cmt = "Test {UIV32}";

		// Builds "4930.00NI07245.00W>088/036/270/729". Later tests append "/A=010005" and the
		// comment, and some prefix "260800z".
		String pos = lat + "I" + lon + ">" + crs + "/" + spd + "/" + brg + "/" + nrq;
		Point point = Utilities.toPoint(lat, lon);
		String clat = Utilities.encodeLAT(point.getY());
		String clon = Utilities.encodeLON(point.getX());
		// Pins the encoder output, so a change in encodeLAT or encodeLON fails here rather than
		// later as a confusing parser mismatch.
		assertEquals("5L!!", clat);
		assertEquals("<*e7", clon);

		// A compressed position is the symbol table character, then the encoded latitude and
		// longitude, then the symbol code.
		String cpos = "I" + clat + clon + ">";
		// Two compression-type bytes built from bit strings. The second differs from the first in
		// a single bit, and that bit turns the two-character field before it into an altitude.
		String csT_NONE = Utilities.encodeCompressionType(new String[]{"00000000"});
		String csT_ALT = Utilities.encodeCompressionType(new String[]{"00010000"});
		// Course 88 and speed 36 must encode to "7P". The suffix is the type byte that marks the
		// pair as course and speed.
		String cdir = Utilities.encodeDIR(Integer.valueOf(crs), Integer.valueOf(spd)) + csT_NONE;
		assertEquals("7P" + csT_NONE, cdir);
		// Altitude 10005 must encode to "S]". The suffix is the altitude type byte.
		String calt = Utilities.encodeALT(Integer.valueOf(alt)) + csT_ALT;
		assertEquals("S]" + csT_ALT, calt);

		report = parse("POSIT Report TEST 1) uncompressed (NTS)", true, "N0CALL", "APRS", "qAC,DIGI*", '!', pos + "/A=" + alt + cmt);
		report = assertTime(report, true);
		assertPosition(report, AprsReportType.T_POSITION, point, alt);
		assertDirection(report, crs, spd);
		// NRQ "729" is checked as number*100 + range*10 + quality, so the parser must split it
		// into 7, 2 and 9.
		assertDF(report, brg, nrq);
		log(report);

		report = parse("POSIT Report TEST 2) uncompressed (WTS)", true, "N0CALL", "APRS", "qAC,DIGI*", '/', "260800z" + pos + "/A=" + alt + cmt);
		report = assertTime(report, false);
		assertPosition(report, AprsReportType.T_POSITION, point, alt);
		assertDirection(report, crs, spd);
		assertDF(report, brg, nrq);
		log(report);

		// Without a direction or altitude field, the compressed position must leave the altitude
		// null. assertPosition therefore receives null as the expected altitude.
		report = parse("POSIT Report TEST 3) compressed (NTS)", true, "N0CALL", "APRS", "qAC,DIGI*", '!', cpos + " ");
		report = assertTime(report, true);
		assertPosition(report, AprsReportType.T_POSITION, point, null);
		log(report);

		report = parse("POSIT Report TEST 4) compressed (WTS)", true, "N0CALL", "APRS", "qAC,DIGI*", '/', "260800z" + cpos + " ");
		report = assertTime(report, false);
		assertPosition(report, AprsReportType.T_POSITION, point, null);
		log(report);

		// The appended cdir must come back as course 88 and speed 36 in the direction extension.
		report = parse("POSIT Report TEST 5) compressed DIR (NTS)", true, "N0CALL", "APRS", "qAC,DIGI*", '!', cpos + cdir);
		report = assertTime(report, true);
		assertPosition(report, AprsReportType.T_POSITION, point, null);
		assertDirection(report, crs, spd);
		log(report);

		report = parse("POSIT Report TEST 5) compressed DIR (WTS)", true, "N0CALL", "APRS", "qAC,DIGI*", '/', "260800z" + cpos + cdir);
		report = assertTime(report, false);
		assertPosition(report, AprsReportType.T_POSITION, point, null);
		assertDirection(report, crs, spd);
		log(report);

		// With the altitude type byte, the altitude must come back as 10005. INT_6 then formats it
		// to "010005" for comparison.
		report = parse("POSIT Report TEST 7) compressed ALT (NTS)", true, "N0CALL", "APRS", "qAC,DIGI*", '!', cpos + calt);
		report = assertTime(report, true);
		assertPosition(report, AprsReportType.T_POSITION, point, alt);
		log(report);

		report = parse("POSIT Report TEST 7) compressed ALT (WTS)", true, "N0CALL", "APRS", "qAC,DIGI*", '/', "260800z" + cpos + calt);
		report = assertTime(report, false);
		assertPosition(report, AprsReportType.T_POSITION, point, alt);
		log(report);

	}

	/**
	 * The information field is given as fixed bytes, and only the decoded values below are
	 * asserted: the point from toPoint, course 251, speed 20, altitude 200 and symbol 'j' in table
	 * 0.
	 */
	@Test
	public void testMICE() throws ParseException
	{
		AprsReport report;

		final String crs = "251";
		final String spd = "020";
		final String alt = "000200";

		Point p = Utilities.toPoint("3325.64N", "11207.74W");

		report = parse("MICE Position Report TEST 1)", true, "N0CALL", "S32UVT", "qAC,DIGI*", '`', "(_fn\"Oj/\"4T}MIC-e comment here");
		assertSymbol(report, 0, 'j', (char) 0);
		// The return value is not reassigned because assertTime hands back the same report it was
		// given.
		assertTime(report, true);
		assertPosition(report, AprsReportType.T_POSITION, p, alt);
		assertDirection(report, crs, spd);
		log(report);

	}

	/**
	 * Object reports put "260800z" in both pos and cpos, so every object case expects
	 * isTimeEstimate to be false.
	 */
	@Test
	public void testOBJ() throws ParseException
	{
		AprsReport report;

		final String name = "Object";
		final String lat = "4930.00N";
		final String lon = "07245.00W";
		final String crs = "088";
		final String spd = "036";
		final String alt = "010005";
		final String cmt = "Test {UIV32}";

		String pos = "260800z" + lat + "I" + lon + ">" + crs + "/" + spd + "/A=" + alt + cmt;
		Point point = Utilities.toPoint(lat, lon);
		String clat = Utilities.encodeLAT(point.getY());
		String clon = Utilities.encodeLON(point.getX());
		assertEquals("5L!!", clat);
		assertEquals("<*e7", clon);

		String cpos = "260800zI" + clat + clon + ">";
		String csT_NONE = Utilities.encodeCompressionType(new String[]{"00000000"});
		String csT_ALT = Utilities.encodeCompressionType(new String[]{"00010000"});
		String cdir = Utilities.encodeDIR(Integer.valueOf(crs), Integer.valueOf(spd)) + csT_NONE;
		assertEquals("7P" + csT_NONE, cdir);
		String calt = Utilities.encodeALT(Integer.valueOf(alt)) + csT_ALT;
		assertEquals("S]" + csT_ALT, calt);

		// The character after the name selects the state: "*" must give isKill false and "_" must
		// give isKill true.
		report = parse("Object Report TEST 1) uncompressed (LIVE)", true, "N0CALL", "APRS", "qAC,DIGI*", ';', name + "*" + pos);
		report = assertTime(report, false);
		assertOBJ(report, name, false);
		assertPosition(report, AprsReportType.T_OBJECT, point, alt);
		assertDirection(report, crs, spd);
		log(report);

		report = parse("Object Report TEST 2) uncompressed (KILL)", true, "N0CALL", "APRS", "qAC,DIGI*", ';', name + "_" + pos);
		report = assertTime(report, false);
		assertOBJ(report, name, true);
		assertPosition(report, AprsReportType.T_OBJECT, point, alt);
		assertDirection(report, crs, spd);
		log(report);

		report = parse("Object Report TEST 3) compressed (LIVE)", true, "N0CALL", "APRS", "qAC,DIGI*", ';', name + "*" + cpos + cdir);
		report = assertTime(report, false);
		assertOBJ(report, name, false);
		assertPosition(report, AprsReportType.T_OBJECT, point, null);
		assertDirection(report, crs, spd);
		log(report);

		report = parse("Object Report TEST 4) compressed (ALT)", true, "N0CALL", "APRS", "qAC,DIGI*", ';', name + "_" + cpos + calt);
		report = assertTime(report, false);
		assertOBJ(report, name, true);
		assertPosition(report, AprsReportType.T_OBJECT, point, alt);
		log(report);

	}

	/**
	 * Item reports use the same layout as objects but have no timestamp in pos or cpos, so every
	 * case expects isTimeEstimate to be true.
	 */
	@Test
	public void testITE() throws ParseException
	{
		AprsReport report;

		final String name = "Object";
		final String lat = "4930.00N";
		final String lon = "07245.00W";
		final String crs = "088";
		final String spd = "036";
		final String alt = "010005";
		final String cmt = "Test {UIV32}";

		// Unlike testOBJ, no "260800z" is prefixed here, which is the reason the time assertions
		// below all pass true.
		String pos = lat + "I" + lon + ">" + crs + "/" + spd + "/A=" + alt + cmt;
		Point point = Utilities.toPoint(lat, lon);
		String clat = Utilities.encodeLAT(point.getY());
		String clon = Utilities.encodeLON(point.getX());
		assertEquals("5L!!", clat);
		assertEquals("<*e7", clon);

		String cpos = "I" + clat + clon + ">";
		String csT_NONE = Utilities.encodeCompressionType(new String[]{"00000000"});
		String csT_ALT = Utilities.encodeCompressionType(new String[]{"00010000"});
		String cdir = Utilities.encodeDIR(Integer.valueOf(crs), Integer.valueOf(spd)) + csT_NONE;
		assertEquals("7P" + csT_NONE, cdir);
		String calt = Utilities.encodeALT(Integer.valueOf(alt)) + csT_ALT;
		assertEquals("S]" + csT_ALT, calt);

		report = parse("Item Report TEST 1) uncompressed (LIVE)", true, "N0CALL", "APRS", "qAC,DIGI*", ')', name + "*" + pos);
		report = assertTime(report, true);
		assertITE(report, name, false);
		assertPosition(report, AprsReportType.T_ITEM, point, alt);
		assertDirection(report, crs, spd);
		log(report);

		report = parse("Item Report TEST 2) uncompressed (KILL)", true, "N0CALL", "APRS", "qAC,DIGI*", ')', name + "_" + pos);
		report = assertTime(report, true);
		assertITE(report, name, true);
		assertPosition(report, AprsReportType.T_ITEM, point, alt);
		assertDirection(report, crs, spd);
		log(report);

		report = parse("Item Report TEST 3) compressed (LIVE)", true, "N0CALL", "APRS", "qAC,DIGI*", ')', name + "*" + cpos + cdir);
		report = assertTime(report, true);
		assertITE(report, name, false);
		assertPosition(report, AprsReportType.T_ITEM, point, null);
		assertDirection(report, crs, spd);
		log(report);

		report = parse("Item Report TEST 4) compressed (ALT)", true, "N0CALL", "APRS", "qAC,DIGI*", ')', name + "_" + cpos + calt);
		report = assertTime(report, true);
		assertITE(report, name, true);
		assertPosition(report, AprsReportType.T_ITEM, point, alt);
		log(report);

	}

	/**
	 * The information field follows the dti character directly. For example, '>' and "UI-View32
	 * V2.03" give ">UI-View32 V2.03".
	 */
	private AprsReport parse(String test, boolean isTNC2, String src, String dst, String path, char dti, String information) throws ParseException
	{
		String report = dti + information;
		// TNC-2 header is SRC>DST,PATH; AEA header is SRC>PATH>DST
		String payload = (isTNC2) ? (src + ">" + dst + "," + path + ":" + report) : (src + ">" + path + ">" + dst + ":" + report);
		System.out.println("==================================================================");
		System.out.println("Parsing [" + test + "] ...");
		System.out.println("------------------------------------------------------------------");

		// Only the first report in the list is checked, and an empty list fails the test. Any
		// other failure is left to the ParseException that the test methods declare.
		List<AprsReport> list = parser.parse(payload);
		if (list.isEmpty())
		{
			fail("Status Report broken or not recognized!");
		}
		// The isUnknown flag is expected only when the information field is empty. Every report
		// must also be valid and complete and must not be a duplicate.
		AprsReport r = assertState(list.iterator().next(), information.isEmpty(), true, true, false);
		r = assertHeader(r, src, dst, path);
		return r;
	}

	private void log(AprsPacket report)
	{
		System.out.println("Report OK:");
		System.out.println();
		System.out.println(report);
		System.out.println();
		System.out.println();
	}

	/**
	 * Puts the report's toString under each failure message, so a failing assertion shows the
	 * whole parsed report.
	 */
	private String getMessage(AprsPacket report, String message)
	{
		return message + '\n' + report + '\n';
	}

	private AprsReport assertState(AprsReport report, boolean isUnknown, boolean isValid, boolean isComplete, boolean isDuplicate)
	{
		assertEquals(getMessage(report, "Unexptected isUnknown state!"), isUnknown, report.isUnknown());
		assertEquals(getMessage(report, "Unexptected invalid state!"), isValid, report.isValid());
		assertEquals(getMessage(report, "Unexptected isComplete state!"), isComplete, report.isComplete());
		assertEquals(getMessage(report, "Unexptected isDuplicate state!"), isDuplicate, report.isDuplicate());
		return report;
	}

	private AprsReport assertHeader(AprsReport report, String src, String dst, String path)
	{
		assertEquals(getMessage(report, "Source Call mismatch!"), src, report.getSrcCall());
		assertEquals(getMessage(report, "Destination Call mismatch!"), dst, report.getDstCall());
		assertEquals(getMessage(report, "Path mismatch!"), path, report.getPath());
		return report;
	}

	/**
	 * The flag is expected to be true when the packet carries no timestamp and false when the
	 * packet carries one.
	 */
	private AprsReport assertTime(AprsReport report, boolean isTimeEstimate)
	{
		assertEquals(getMessage(report, "Report Time state mismatch!"), isTimeEstimate, report.isTimeEstimate());
		return report;
	}

	private AprsPacket assertSymbol(AprsReport report, int table, char code, char overlay)
	{
		assertEquals(getMessage(report, "Symbol Table mismatch!"), table, report.getSymbol().getTable());
		assertEquals(getMessage(report, "Symbol Code mismatch!"), code, report.getSymbol().getCode());
		assertEquals(getMessage(report, "Symbol Overlay mismatch!"), overlay, report.getSymbol().getOverlay());
		return report;
	}

	/**
	 * The cast throws ClassCastException if the report is not of class cls, even when the type
	 * check has passed.
	 */
	private <T> T assertType(AprsPacket report, AprsReportType type, Class<T> cls)
	{
		assertEquals(getMessage(report, "Report Type mismatch!"), type, report.getType());
		return cls.cast(report);
	}

	/**
	 * This overload is chosen when the second argument is an AprsExtensionType. It checks and
	 * casts the report's extension rather than the report itself, and a null extension would throw
	 * on getType.
	 */
	private <T> T assertType(AprsReport report, AprsExtensionType type, Class<T> cls)
	{
		AprsExtension ext = report.getExtension();
		assertEquals(getMessage(report, "Extension Type mismatch!"), type, ext.getType());
		return cls.cast(ext);
	}

	/**
	 * It returns the report cast again rather than s, which is the same object.
	 */
	private AprsStatus assertStatus(AprsPacket report, String status)
	{
		AprsStatus s = assertType(report, AprsReportType.T_STATUS, AprsStatus.class);
		assertEquals(getMessage(report, "Status Text mismatch!"), status, s.getStatus());
		return (AprsStatus) report;
	}

	/**
	 * The patterns keep at most four fraction digits, so sub-0.0001 differences from encode and
	 * decode round away. For example, 49.5 formats as "49.5".
	 */
	static final DecimalFormat F_LAT = new DecimalFormat("##.####");
	static final DecimalFormat F_LON = new DecimalFormat("###.####");
	/**
	 * Zero-padded widths match the test constants. INT_3 turns 36 into "036", and INT_6 turns
	 * 10005 into "010005".
	 */
	static final DecimalFormat INT_3 = new DecimalFormat("000");
	static final DecimalFormat INT_6 = new DecimalFormat("000000");

	/**
	 * The type check is on the report, and the cast to AprsPosition covers the position, object
	 * and item reports alike.
	 */
	private AprsPosition assertPosition(AprsPacket report, AprsReportType type, Point point, String alt)
	{
		AprsPosition p = assertType(report, type, AprsPosition.class);
		assertEquals(getMessage(report, "Latitude mismatch!"), F_LAT.format(p.getPoint().getY()), F_LAT.format(point.getY()));
		assertEquals(getMessage(report, "Longitude mismatch!"), F_LON.format(p.getPoint().getX()), F_LON.format(point.getX()));
		// A null altitude maps to null, so passing null for alt asserts that no altitude was
		// parsed.
		assertEquals(getMessage(report, "Altitude mismatch!"), alt, (p.getAltitude() != null) ? INT_6.format(p.getAltitude()) : null);
		return p;
	}

	/**
	 * Both the course-and-speed helper and the DF helper read the same direction extension, so a
	 * report must carry one for either check.
	 */
	private AprsDirection assertDirection(AprsReport report, String crs, String spd)
	{
		AprsDirection dir = assertType(report, AprsExtensionType.T_DIRECTION, AprsDirection.class);
		assertEquals(getMessage(report, "Course mismatch!"), crs, INT_3.format(dir.getCourse()));
		assertEquals(getMessage(report, "Speed mismatch!"), spd, INT_3.format(dir.getSpeed()));
		return dir;
	}

	private AprsDirection assertDF(AprsReport report, String brg, String nrq)
	{
		AprsDirection dir = assertType(report, AprsExtensionType.T_DIRECTION, AprsDirection.class);
		assertEquals(getMessage(report, "Bearing mismatch!"), brg, INT_3.format(dir.getBearing()));
		// The byteValue calls reduce each component to a byte before combining. For example, 7*100
		// + 2*10 + 9 = 729, which formats to "729".
		assertEquals(getMessage(report, "NRQ mismatch!"), nrq, INT_3.format(dir.getNumber().byteValue() * 100 + dir.getRange().byteValue() * 10 + dir.getQuality().byteValue()));
		return dir;
	}

	/**
	 * The object and item helpers have the same shape but check different report types and cast to
	 * different classes.
	 */
	private AprsObject assertOBJ(AprsPacket report, String name, boolean isKill)
	{
		AprsObject o = assertType(report, AprsReportType.T_OBJECT, AprsObject.class);
		assertEquals(getMessage(report, "Name mismatch!"), name, o.getName());
		assertEquals(getMessage(report, "KILL State mismatch!"), isKill, o.isKill());
		return o;
	}

	private AprsItem assertITE(AprsPacket report, String name, boolean isKill)
	{
		AprsItem i = assertType(report, AprsReportType.T_ITEM, AprsItem.class);
		assertEquals(getMessage(report, "Name mismatch!"), name, i.getName());
		assertEquals(getMessage(report, "KILL State mismatch!"), isKill, i.isKill());
		return i;
	}
}
