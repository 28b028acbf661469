package org.jalmelia.io.aprs;

import org.jalmelia.io.ParseException;

/**
 * Mic-E positions.
 * 
 */
final class MICE {
    /**
     * M bits in the latitude string.
     */
    private static final String[] M_BITS = { "A", "B", "C" };

    /**
     * Parses the specified information field for the provided APRS report.
     * 
     * @param report The APRS report.
     * @param info The information field.
     * @param old Whether the packet uses the old Mic-E format.
     * @return The item.
     * @throws ParseException if an exception occurs while attempting to parse
     *             the data.
     */
    protected static final AprsPosition parse(AprsReport report, String info, boolean old) throws ParseException {
        // The fixed part uses indexes 0 to 7: longitude 0-2, speed and course 3-5, and symbol 6-7.
        if (info.length() < 8) {
            throw new ParseException("Invalid MIC-e format. Information field is less " + "than 9 bytes [" + info.length() + "]");
        }

        AprsPosition pos = new AprsPosition(report);
        pos.setMICe(true);

        // destination field contains lat / msg bits
        // note, this region is NOT able to deal with bad data very well.
        // if a corrupted data is found, the result will likely cause
        // invalid address exceptions.
        byte[] dst = toAddress(report);

        // latitude
        double lat = toLatitude(dst);

        // longitude
        double lon = toLongitude(dst, info); // info 0-based

        // The point is set as x then y, so longitude comes before latitude.
        pos.setPoint(lon, lat);

        // extract the symbol information (6, 7)
        char sc = info.charAt(6);
        char st = info.charAt(7);
        // '/' selects table 0 and any other character selects table 1. The table character doubles
        // as the overlay only when it is a letter or digit; otherwise the overlay is 0.
        int tbl = st == '/' ? 0 : 1;
        char ovl = isLetterOrDigit(st) ? st : 0;

        // update symbol
        if (pos.getSymbolCode() != sc) {
            // The symbol is replaced only when the code differs, so a matching code keeps whatever
            // table and overlay the position already has.
            pos.setSymbol(tbl, sc, ovl);
        }

        // message bits
        pos.setMsgCode(toMsgCode(dst));

        // This must run before the altitude is cut out, because it reads fixed indexes 3 to 5 of
        // the unmodified field.
        parseCS(pos, info);

        // optional altitude extension
        int start = 8;
        if (info.length() > 9) {
            // indexOf from 8 returns -1 or a value of at least 8; the three altitude characters
            // must lie after the fixed part, so a '}' at 8 to 10 is comment text.
            int i = info.indexOf('}', start);
            if (i >= start + 3) {
                // base-91 altitude in meters relative to -10000, converted to feet
                double alt = ((((info.charAt(i - 3) - 33) * 91) + (info.charAt(i - 2) - 33)) * 91) + (info.charAt(i - 1)) - 33 - 10000;
                alt *= 3.28084;
                alt = Math.round(alt);
                pos.setAltitude(alt);
                // The three altitude characters and the '}' are removed so they do not end up in
                // the comment.
                info = info.substring(0, i - 3).concat(info.substring(i + 1));
            }
        }

        // get comment, if present
        if (info.length() > 8) {
            // The comment is whatever follows the fixed 8 characters once the altitude has been
            // removed.
            pos.setComment(info.substring(8));
        }

        return pos;
    }

    /**
     * Sets the effective course and speed in the Mic-E position.
     * 
     * @param pos APRS Mic-E position.
     * @param info The information field.
     * @return <code>true</code> if the SE byte is greater than zero.
     * @throws ParseException if an exception could not be parsed on the Mic-E
     *             package.
     */
    private static final boolean parseCS(AprsPosition pos, String info) throws ParseException {
        // get speed and course
        int sp = info.charAt(3) - 28;
        // Each of the three bytes carries an offset of 28, so only the values 0 to 99 are
        // accepted.
        if (sp < 0 || sp > 99) {
            throw new ParseException("Invalid MIC-e format. Byte 5 (SP+28) outside legal "
                    + "range [28,127]: " + (sp + 28));
        }

        // get speed and course (first byte within 10)
        int dc = info.charAt(4) - 28;
        if (dc < 0 || dc > 97) {
            throw new ParseException("Invalid MIC-e format. Byte 4 (DC+28) outside legal "
                    + "range [28,125]: " + (dc + 28));
        }

        // determine speed
        int s = (sp * 10) + (dc / 10);
        // Values of 800 or more wrap. Example: sp=85 and dc=20 give 850+2 = 852, which becomes 52.
        if (s >= 800) {
            s -= 800;
        }

        // get speed and course (third byte)
        int se = info.charAt(5) - 28;
        if (se < 0 || se > 99) {
            throw new ParseException("Invalid MIC-e format. Byte 6 (SE+28) outside legal "
                    + "range [28,127]: " + (se + 28));
        }

        // determine course
        double c = ((dc % 10) * 100) + se;
        // Course values of 400 or more wrap down by 400.
        if (c >= 400) {
            c -= 400;
        }

        // record extensions
        if (c > 0) {
            pos.setExtension(new AprsDirection(c, s));
        }

        return se > 0;
    }

    /**
     * Collects the destination address bytes of the provided report.
     * 
     * @param report The APRS report.
     * @return The Mic-E address bytes.
     * @throws ParseException if an invalid address is detected.
     */
    private static final byte[] toAddress(AprsReport report) throws ParseException {
        byte[] dst = APRS.toAddress(report.getDstCall(), false);

        // Only the six address characters are checked, each against 0-9 and A-Z. The decoders
        // below accept narrower subsets and throw on the rest.
        for (int i = 0; i < 6; i++) {
            if (!isValidDst((char) dst[i])) {
                throw new ParseException("Invalid MIC-e destination address byte [" + i + "]: " + (char) dst[i]);
            }
        }

        return dst;
    }

    /**
     * Indicates whether a character is a letter or digit.
     * 
     * @param a The character to test.
     * @return <code>true</code> if the character is a letter or digit.
     */
    private static final boolean isLetterOrDigit(char a) {
        return (a >= '0' && a <= '9') || (a >= 'a' && a <= 'z') || (a >= 'A' && a <= 'Z');
    }

    /**
     * Extracts the message bits from the destination address.
     * 
     * @param dst The destination address bytes.
     * 
     * @return The message code.
     * @throws ParseException if the message bits are corrupted.
     */
    private static final int toMsgCode(byte[] dst) throws ParseException {
        int msg = 0;

        // The first three address bytes carry the A, B and C message bits, most significant first.
        for (int i = 0; i < 3; i++) {
            msg = msg << 1;

            int bit = toMsgBit((char) dst[i]);
            msg = msg | bit;

            // check for corrupt message bit
            if (msg == -1) {
                throw new ParseException("Invalid MIC-e message bit: " + M_BITS[i] + "=" + bit);
            }
        }

        // mark custom message code
        if (msg > 7) {
            msg = msg & 7;
            msg = msg | 8;
        }

        return msg;
    }

    /**
     * Tests the destination address byte for a valid character.
     * 
     * @param a The address byte.
     * @return <code>true</code> if the byte is valid.
     */
    private static final boolean isValidDst(char a) {
        return (a >= '0' && a <= '9') || (a >= 'A' && a <= 'Z');
    }

    /**
     * Converts the value of the specified destination byte to a message bit.
     * Bits are used to signal the message type. The following values are used.
     * 
     * <pre>
     * M Bit Value 			Description
     * 0-9,L 				0
     * A-K 					9 (custom)
     * P-Z 					1
     * </pre>
     * 
     * @param a The destination byte.
     * @return The value of the specified destination byte or -1 if not a valid
     *         message bit.
     */
    private static final int toMsgBit(char a) {
        if ((a >= '0' && a <= '9') || a == 'L') {
            return 0;
        }
        if (a >= 'A' && a <= 'K') {
            return 9;
        }
        if (a >= 'P' && a <= 'Z') {
            return 1;
        }

        return -1;
    }

    /**
     * Converts the value of a byte to an appropriate MIC-E latitude digit.
     * 
     * @param a The field byte.
     * @return The MIC-E latitude digit equivalency of the specified bytes.
     * @throws ParseException The data could not be parsed to a latitude. Values
     *             must fall within ranges [0-9] | [A-L] | [P-Z].
     */
    private static final byte toLatDigit(byte a) throws ParseException {
        if (a >= 0x30 && a <= 0x39) {
            return a;
        }
        // A-J map to '0'-'9', and P-Y also map to '0'-'9'.
        if (a >= 65 && a <= 74) {
            return (byte) (a - 65 + 48);
        }
        if (a >= 80 && a <= 89) {
            return (byte) (a - 80 + 48);
        }
        // K, L and Z map to a space, and a space masks to a digit of 0 below.
        if (a == 75 || a == 76 || a == 90) {
            return (byte) 32;
        }

        throw new ParseException("Invalid MIC-e Destination Address Field Encoding. " + "Expected latitude characters [0..9,A..Z], found ["
                + (char) a + "]");
    }

    /**
     * Indicates whether the provided latitude byte is a southern latitude.
     * Southern latitude is represented by the bytes (0-9,L), northern latitude
     * by the bytes (P-Z).
     * 
     * @param a The latitude field byte.
     * @return <code>true</code> if the latitude represents a southern latitude.
     * @throws ParseException The data could not be parsed to a
     *             northern/southern indicator. Values must fall within ranges [
     *             48-57,76 | 80-90 ].
     */
    private static final boolean isSouthern(byte a) throws ParseException {
        // northern?
        if (a >= 80 && a <= 90) // 80-90 | (P-Z)
        {
            return false;
        }

        // southern?
        if ((a >= 48 && a <= 57) || a == 76) // 0x30-0x39,0x4C (0-9,L)
        {
            return true;
        }

        throw new ParseException("Invalid MIC-e Destination Address Field Encoding. "
                + "Expected N/S characters [0..9,L..Z], found [" + (char) a + "]");
    }

    /**
     * Decodes the latitude encoded in the Mic-E packet's destination field.
     * 
     * @param dst The Mic-E packet's destination field.
     * @return The latitude.
     * @throws ParseException The data could not be parsed to a latitude.
     */
    private static final double toLatitude(byte[] dst) throws ParseException {
        // lat. degree
        byte t = toLatDigit(dst[0]);
        // Masking with 0x0F turns the ASCII digit (or space) into its value.
        int deg = (t & 0x0F) * 10;
        t = toLatDigit(dst[1]);
        deg += t & 0x0F;

        // minutes
        t = toLatDigit(dst[2]);
        int min = (t & 0x0F) * 10;
        t = toLatDigit(dst[3]);
        min += t & 0x0F;

        // decimal minutes
        t = toLatDigit(dst[4]);
        int min10 = (t & 0x0F) * 10;
        t = toLatDigit(dst[5]);
        min10 += t & 0x0F;

        // calculate
        double lat = deg + (min / 60.0) + (min10 / 6000.0);
        // The north/south flag is carried by the fourth address byte.
        if (isSouthern(dst[3])) {
            lat *= -1.0;
        }

        return lat;
    }

    /**
     * Decodes the information field of the Mic-E packet into the longitude.
     * 
     * @param dst Destination field containing relevant bits.
     * @param info Information field containing relevant longitude.
     * @return The longitude.
     * @throws ParseException The data could not be parsed to a longitude.
     */
    private static final double toLongitude(byte[] dst, String info) throws ParseException {
        // initialize
        double d = info.charAt(0) - 28;
        double m = info.charAt(1) - 28;
        double s = info.charAt(2) - 28;

        if (d < 0 || d > 99 || m < 0 || m > 99 || s < 0 || s > 99) {
            throw new ParseException("Invalid MIC-e information field longitude format:" + d + "^" + m + "'" + s + "''");
        }

        // check and set degree offset
        d += toLonOffset(dst[4]);

        // lon. degree adjustment
        if (d >= 190) {
            d -= 190;
        } else if (d >= 180) {
            d -= 80;
        }

        // lon. minutes
        if (m >= 60) {
            m -= 60;
        }

        // east or west longitude
        double lon = d + (m / 60.0) + (s / (60.0 * 100.0));
        // The east/west flag is carried by the sixth address byte.
        if (isWestern(dst[5])) {
            lon *= -1.0;
        }

        return lon;
    }

    /**
     * Indicates whether the provided destination byte signals a western
     * longitude. Western longitude is represented by the bytes (P-Z), eastern
     * longitude by the bytes (0-9,L).
     * 
     * @param dst The destination field byte.
     * @return <code>true</code> if the byte represents a western longitude.
     * @throws ParseException The data could not be parsed to a western or
     *             eastern longitude. Values must fall within ranges [ 48-57,76 |
     *             80-90].
     */
    private static final boolean isWestern(byte dst) throws ParseException {
        // western?
        if (dst >= 80 && dst <= 90) {
            return true;
        }

        // eastern?
        if ((dst >= 48 && dst <= 57) || dst == 76) {
            return false;
        }

        throw new ParseException("Invalid MIC-e Destination Address Field Encoding. "
                + "Expected W/E characters [0..9,L..Z], found [" + (char) dst + "]");
    }

    /**
     * Extracts the degree offset bit for APRS packet decoding.
     * 
     * @param dst The offset byte specifying a value of either <code>0/100</code>
     *            .
     * @return The offset for longitude decoding.
     * @throws ParseException The offset could not be parsed to a longitude
     *             offset. Values must fall within ranges [ 48-57,76 | 80-90].
     */
    private static final double toLonOffset(byte dst) throws ParseException {
        // offset 100?
        if (dst >= 80 && dst <= 90) {
            return 100.0;
        }

        // no offset?
        if ((dst >= 48 && dst <= 57) || dst == 76) {
            return 0.0;
        }

        throw new ParseException("Invalid MIC-e Destination Address Field Encoding. "
                + "Expected Longitude offset characters [0..9,L..Z], found [" + (char) dst + "]");
    }
}
