/*
 * Turns one line of APRS text into a single report. HDR parses the header, then the first
 * character of the rest selects which of POSIT, NMEA, MICE, ITE, OBJ or STA builds the report.
 * Problems mark the report invalid instead of escaping as exceptions. Reports that come out
 * complete are stored in the cache, whose listeners are registered through this parser.
 */
package org.jalmelia.io.aprs;

import java.util.Collections;
import java.util.List;

import org.jalmelia.io.AbstractParser;
import org.jalmelia.io.ParseException;
import org.jalmelia.io.aprs.event.AprsCacheListener;

/**
 * Parses APRS packets by the Data Type Identifier (DTI), the first character
 * of the information field after the header.
 */
public final class AprsParser extends AbstractParser<AprsReport> {
	private final AprsCache cache;

	public AprsParser() {
		this(null);
	}

	public AprsParser(AprsCache cache) {
		// Passing null gives the parser its own new cache.
		this.cache = (cache != null) ? cache : new AprsCache();
	}

	public AprsCache getCache() {
		return cache;
	}

	public void addListener(AprsCacheListener listener) {
		getCache().addListener(listener);
	}

	public void removeListener(AprsCacheListener listener) {
		getCache().removeListener(listener);
	}

	@Override
	public List<AprsReport> parse(String payload) throws ParseException {
		AprsReport report = new AprsReport(payload);
		try {
			if (!payload.isEmpty()) {
				payload = HDR.parse(report, payload);
				// Leading spaces are stripped so the DTI can still be read, but the report stays
				// flagged invalid.
				if (payload.startsWith(" ")) {
					// Skip leading spaces before the DTI
					while (payload.startsWith(" ")) {
						payload = payload.substring(1);
					}
					report.setValid(false, "Invalid information field format. Empty spaces before DTI");
				}
				if (!payload.isEmpty()) {
					switch (payload.charAt(0)) {
						case '!':
						case '/':
						case '=':
						case '@':
							// Position report
							report = POSIT.parse(report, payload);
							break;

						case '$':
							// GPS positioning data in standard NMEA sentence format
							report = NMEA.parse(report, payload);
							break;
							
						case '\u001c':
						case '`':
							report = MICE.parse(report, payload.substring(1), true);
							break;
							
						case '\u001d':
						case '\'':
							// The tenth character picks the Mic-E variant. A payload shorter than
							// ten characters throws here, and the catch below marks the report
							// invalid.
							boolean isOld = payload.charAt(9) != ']'; // Character 9 tells old from new Mic-E format
							report = MICE.parse(report, payload.substring(1), isOld);
							break;
							
						case ')':
							// Item report
							report = ITE.parse(report, payload);
							break;

						case ';':
							// Object report
							report = OBJ.parse(report, payload);
							break;

						case '>':
							report = STA.parse(report, payload);
							break;

						// A recognised DTI without a handler leaves the plain AprsReport, with no
						// invalid flag set here.
						case '"':
						case '#':
						case '%':
						case '&':
						case '(':
						case '*':
						case '+':
						case ',':
						case '-':
						case '.':
						case ':':
						case '<':
						case '?':
						case 'T':
						case '[':
						case '\\':
						case ']':
						case '^':
						case '_':
						case '{':
						case '|':
						case '}':
						case '~':
							// Known DTI, not processed
							break;

						default:
							report.setValid(false, "Invalid DTI: [" + payload.charAt(0) + "]");
					}
				} else {
					report.setValid(false, "Empty information field");
				}
			} else {
				report.setValid(false, "Empty packet");
			}
		} catch (Throwable e) {
			report.setValid(false, e);
		}
		// Only complete reports reach the cache. A position without a point, for instance, is
		// returned but not cached.
		if (report.isComplete()) {
			cache.cache(report);
		}
		return Collections.singletonList(report);
	}
}
