package org.jalmelia.io.aprs;

import java.util.regex.Matcher;

/**
 * Parsing of status reports.
 * 
 */
final class STA {
	/**
	 * Null timestamp status regex. 
	 */
	protected static final String NTS = ">(.*)";
	
	/**
	 * Time stamped status regex.
	 */
	protected static final String WTS = ">" + "(\\d{6}z)" + "(.*)";			

	/**
	 * Parses the specified information field for the provided APRS status.		
	 * @param report The APRS report.
	 * @param packet The packet information field.
	 * @return The status packet.		
	 */
	protected static final AprsReport parse(AprsReport report, String packet) {
		// current packet timestamp
		Matcher m = APRS.matcher(WTS, packet);
		// The timestamped form must be tried first, because ">(.*)" matches any packet that starts
		// with '>'.
		if (m.lookingAt()) {
			report = new AprsStatus(report);
			// Only a 'z' timestamp is accepted for a status.
			APRS.setTime(report, m.group(1), false);
			((AprsStatus)report).setStatus(m.group(2));			
			packet = APRS.residue(packet, m);
		}
		// null timestamp							
		else {
			m = APRS.matcher(NTS, packet);
			if (m.lookingAt()) {
				// Without a timestamp, the whole text after '>' becomes the status.
				report = new AprsStatus(report);
				((AprsStatus)report).setStatus(packet.substring(1));
				packet = APRS.residue(packet, m);
			}
		}
		
		return report;
	}		
}
