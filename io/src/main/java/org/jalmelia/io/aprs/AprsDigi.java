package org.jalmelia.io.aprs;

import com.vividsolutions.jts.geom.Point;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Station in a packet path.
 */
public class AprsDigi extends AprsStation {
	/**
	 * True if the {@link AprsDigi} has relayed the Packet
	 */
	private final boolean isUsed;
	
	public AprsDigi(AprsReport aprs, boolean isUsed, int limit, long lifetime) {
		super(aprs, limit, lifetime);
		this.isUsed = isUsed;
	}

	public AprsDigi(String callSign, String status, Point location, boolean isUsed, int limit, long lifetime) {
		super(callSign, null, status, location, limit, lifetime);
		this.isUsed = isUsed;
	}

	public boolean isUsed() {
		return isUsed;
	}

	@Override
	public String toString() {
		// A trailing "*" marks a digi that has relayed the packet, as in the path notation.
		return isUsed ? (super.toString() + "*") : super.toString();
	}

	/**
	 * Creates the list of digis from a comma separated path.
	 */
	public final static List<AprsDigi> toList(String path, AprsCache cache, AprsVicinityPlot plotting) {
		// A null or empty path gives an immutable empty list.
		if (path == null || path.isEmpty()) {
			return Collections.emptyList();
		}
		// Create Digi List
		AprsDigi d;
		AprsStation station;
		List<AprsDigi> list = new ArrayList<AprsDigi>();
		// The "*" is stripped to get the callsign, and its presence sets isUsed. For example,
		// "WIDE1-1*" becomes "WIDE1-1" with isUsed true.
		for (String hop : path.split("\\,")) {
			d = null;
			String cs = hop.replaceAll("\\*", "");
			station = cache.get(cs);
			// A cached digi is reused as is and keeps its own isUsed flag, not this hop's "*".
			if (station instanceof AprsDigi) {
				list.add((AprsDigi) station);
			} else if (station != null) {
				// Known station, not cached as digi
				d = new AprsDigi(cs, station.getStatus(), station.getLocation(), !cs.equals(hop), -1, -1);
			} else {
				// Stations not in the cache are placed by callsign lookup, or else at a random
				// point in the unknowns box.
				Point p = plotting.lookup(cs);
				if (p == null) { // plot in fuzzy box
					d = new AprsDigi(cs, "Random POSIT within box of unknowns", plotting.unknown(), !cs.equals(hop), -1, -1);
				} else { // position by callsign lookup
					d = new AprsDigi(cs, "Unknown POSIT by callsign lookup", p, !cs.equals(hop), -1, -1);
				}
			}
			if (d != null) {
				list.add(d);
			}
		}
		return list;
	}
}
