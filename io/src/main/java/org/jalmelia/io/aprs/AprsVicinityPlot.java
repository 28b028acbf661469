package org.jalmelia.io.aprs;

import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Point;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;
import java.util.Random;

/**
 * Places stations without a reported position: by the country of their callsign prefix, else at
 * a random point in a fixed box of unknowns.
 */
public class AprsVicinityPlot {
	/**
	 * The box of unknowns: longitude -30 to -20 and latitude -40 to -30, open sea in the South
	 * Atlantic.
	 */
	public static final Envelope UNKNOWNS = new Envelope(-30, -20, -40, -30);

	/**
	 * Approximate country centres of amateur callsign prefixes, as prefix=lat,lon.
	 */
	private final Properties prefixes = new Properties();
	private final Random random = new Random();

	public AprsVicinityPlot() {
		try (InputStream in = AprsVicinityPlot.class.getResourceAsStream("AprsVicinityPlot.properties")) {
			prefixes.load(in);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/**
	 * The point of the longest prefix of the callsign (SSID ignored), or null when none matches.
	 */
	public Point lookup(String callSign) {
		int i = callSign.indexOf('-');
		String cs = i >= 0 ? callSign.substring(0, i) : callSign;
		for (int n = cs.length(); n > 0; n--) {
			String v = prefixes.getProperty(cs.substring(0, n));
			if (v != null) {
				String[] latLon = v.split(",");
				return Utilities.toPoint(Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1]));
			}
		}
		return null;
	}

	/**
	 * A random point inside the box of unknowns.
	 */
	public Point unknown() {
		return Utilities.toPoint(UNKNOWNS.getMinY() + random.nextDouble() * UNKNOWNS.getHeight(),
				UNKNOWNS.getMinX() + random.nextDouble() * UNKNOWNS.getWidth());
	}

	/**
	 * The cached station, else a station placed by callsign lookup, else one in the box of
	 * unknowns.
	 */
	public AprsStation vicinity(String callSign, AprsCache cache) {
		AprsStation s = cache.get(callSign);
		if (s != null) {
			return s;
		}
		Point p = lookup(callSign);
		if (p != null) {
			return new AprsStation(callSign, null, "Unknown POSIT by callsign lookup", p, -1, -1);
		}
		return new AprsStation(callSign, null, "Random POSIT within box of unknowns", unknown(), -1, -1);
	}
}
