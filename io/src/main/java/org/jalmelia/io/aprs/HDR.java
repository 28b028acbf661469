package org.jalmelia.io.aprs;

import org.jalmelia.io.ParseException;

/**
 * Parsing of the packet header.
 * 
 */
final class HDR {
	/**
	 * Ranges of the GPSxyz destination symbols (APRS 1.0.1): x of the primary table, x of the
	 * alternate table, first and last y, and the symbol code of the first y.
	 */
	private static final String[] RANGES = { "BOBP!", "PA090", "PAAZA", "MNRX:", "HDSX[", "LSAZa", "JQ14{" };

	/**
	 * Parses the header of the specified packet into the provided APRS report: TNC-2
	 * (SRC&gt;DST,PATH) or AEA (SRC&gt;PATH&gt;DST). The symbol is taken from the destination.
	 * @param report The APRS report.
	 * @param packet The packet.
	 * @return The information field.
	 * @throws ParseException if the header does not end in ':' or has no '>'.
	 */
	protected static final String parse(AprsReport report, String packet) throws ParseException {
		int i = packet.indexOf(':');
		if (i < 0) {
			throw new ParseException("Invalid header. No ':' found [" + packet + "]");
		}
		String header = packet.substring(0, i);
		int s = header.indexOf('>');
		if (s < 0) {
			throw new ParseException("Invalid header. No '>' found [" + packet + "]");
		}
		report.setSrcCall(header.substring(0, s));
		String rest = header.substring(s + 1);
		int d = rest.lastIndexOf('>');
		if (d >= 0) {
			// AEA: the destination comes last and the path keeps its '>'
			report.setDstCall(rest.substring(d + 1));
			report.setPath(rest.substring(0, d));
		} else {
			// TNC-2
			d = rest.indexOf(',');
			report.setDstCall(d >= 0 ? rest.substring(0, d) : rest);
			report.setPath(d >= 0 ? rest.substring(d + 1) : null);
		}
		setSymbol(report, report.getDstCall());
		return packet.substring(i + 1);
	}

	/**
	 * Sets the symbol of a GPSCnn, GPSEnn or GPSxyz destination; other destinations set none.
	 */
	private static final void setSymbol(AprsReport report, String dst) {
		int i = dst.indexOf('-');
		dst = i >= 0 ? dst.substring(0, i) : dst;
		if (!dst.startsWith("GPS") || dst.length() < 5) {
			return;
		}
		char x = dst.charAt(3);
		if ((x == 'C' || x == 'E') && dst.length() == 6) {
			// GPSCnn is primary, GPSEnn alternate: code '!' + nn - 1
			try {
				int nn = Integer.parseInt(dst.substring(4));
				if (nn >= 1 && nn <= 94) {
					report.setSymbol(x == 'C' ? 0 : 1, (char) ('!' + nn - 1), (char) 0);
				}
			} catch (NumberFormatException e) {
				// not a symbol
			}
			return;
		}
		char y = dst.charAt(4);
		char z = dst.length() > 5 ? dst.charAt(5) : 0;
		for (String r : RANGES) {
			if ((x == r.charAt(0) || x == r.charAt(1)) && y >= r.charAt(2) && y <= r.charAt(3)) {
				report.setSymbol(x == r.charAt(0) ? 0 : 1, (char) (r.charAt(4) + y - r.charAt(2)), z);
				return;
			}
		}
	}
}
