package org.jalmelia.io.aprs;

import java.io.IOException;
import java.util.regex.Matcher;

/**
 * Parsing of position reports.
 * 
 */
final class POSIT {
	/**
	 * Null timestamp regex.
	 */
	protected static final String NTS = "(!|=)" + "(\\d{4}\\.\\d{2}[N|S])(.)(\\d{5}\\.\\d{2}[W|E])(.)";
	
	/**
	 * Time stamped position regex.
	 */
	protected static final String WTS = "(/|@)" + "(\\d{6}[z|/|h])" + "(\\d{4}\\.\\d{2}[N|S])(.)(\\d{5}\\.\\d{2}[W|E])(.)";
	
	/**
	 * Compressed null timestamp regex.
	 */
	protected static final String C_NTS = "(!|=)" + "(.)(.{4})(.{4})(.)";
	
	/**
	 * Compressed time stamped position regex.
	 */
	protected static final String C_WTS= "(/|@)" + "(\\d{6}[z|/|h])" + "(.)(.{4})(.{4})(.)";	

	/**
	 * Parses the specified information field for the provided APRS position.		
	 * @param report The APRS report.
	 * @param packet The packet information field.
	 * @return The position packet.		
	 * @throws IOException if an exception occurs.
	 */
	protected static final AprsReport parse(AprsReport report, String packet)
			throws IOException {	
		// non-timestamped?
		switch(packet.charAt(0)) {			
			// '!' and '=' carry no timestamp, while '/' and '@' do. Any other leading character
			// leaves the report unchanged.
			case '!':
			case '=':				
				return parseNTS(report, packet);
			case '/':
			case '@':
				return parseWTS(report, packet);
			default:
				return report;									
		}	
	}
	
	/**
	 * Parses the information field of a null-timestamped APRS position.
	 * @param report The APRS report. 
	 * @param packet The packet information field.
	 * @return The position packet.		
	 * @throws IOException if an exception occurs.
	 */
	private static final AprsReport parseNTS(AprsReport report, String packet)
			throws IOException {
		// try non-compressed first
		Matcher m = APRS.matcher(NTS, packet);
		if (m.lookingAt()) {
			// Group 2 is the latitude, after the type character in group 1.
			return APRS.parsePOS(new AprsPosition(report), packet, m, 2, false);
		}
		
		// otherwise compressed
		m = APRS.matcher(C_NTS, packet);
		if (m.lookingAt()) {
			// Group 3 is the first four-character field, after the type character and the table
			// character.
			return APRS.parsePOS(new AprsPosition(report), packet, m, 3, true); 
		}	
		
		return report;
	}
	
	/**
	 * Parses the information field of a time-stamped APRS position.
	 * @param report The APRS report. 
	 * @param packet The packet information field.
	 * @return The position packet.		
	 * @throws IOException if an exception occurs.
	 */
	private static final AprsReport parseWTS(AprsReport report, String packet)
				throws IOException {		
		Matcher m = APRS.matcher(WTS, packet);
		if (m.lookingAt()) {
			// timestamp
			report = new AprsPosition(report);
			// Group 2 is the timestamp. It is set before parsePOS replaces the report reference
			// with its result.
			APRS.setTime(report, m.group(2), false);
				
			// lat+long and symbol
			report = APRS.parsePOS((AprsPosition)report, packet, m, 3, false);
		}
		
		// otherwise compressed
		else {
			// The compressed form is tried only after the uncompressed one fails, because the
			// looser compressed pattern would also match uncompressed text.
			m = APRS.matcher(C_WTS, packet);
			if (m.lookingAt()) {
				// timestamp				
				report = new AprsPosition(report);
				APRS.setTime(report, m.group(2), false);
					
				// lat+long and symbol
				report = APRS.parsePOS((AprsPosition)report, packet, m, 4, true);
			}	
		}	
		
		// If neither form matches, the original report is returned unchanged.
		return report;
	}
}
