package org.jalmelia.io.aprs;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;

/**
 * Conversions between APRS text and points; each encoder is the inverse of its decoder in APRS.
 * Points carry the longitude as x and the latitude as y.
 */
public final class Utilities {
    private static final GeometryFactory GF = new GeometryFactory();

    /**
     * Point of an uncompressed APRS position such as "4930.00N" and "07245.00W", or null when it
     * does not parse or is out of range.
     */
    public static Point toPoint(String lat, String lon) {
        try {
            double y = toDegrees(lat, 'N', 'S');
            double x = toDegrees(lon, 'E', 'W');
            return (Math.abs(y) <= 90 && Math.abs(x) <= 180) ? toPoint(y, x) : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static Point toPoint(double lat, double lon) {
        return GF.createPoint(new Coordinate(lon, lat));
    }

    /**
     * Point of an NMEA sentence's position; the sign comes from its first N/S and E/W fields.
     */
    public static Point toPoint(String sentence, double lat, double lon) {
        String ns = null;
        String ew = null;
        for (String field : sentence.split(",")) {
            if (ns == null && (field.equals("N") || field.equals("S"))) {
                ns = field;
            } else if (ew == null && (field.equals("E") || field.equals("W"))) {
                ew = field;
            }
        }
        return toPoint("S".equals(ns) ? -lat : lat, "W".equals(ew) ? -lon : lon);
    }

    /**
     * NMEA ddmm.mmmm to degrees.
     */
    public static double convertDEG(double ddmm) {
        double deg = Math.floor(ddmm / 100);
        return deg + (ddmm - deg * 100) / 60;
    }

    public static String encodeLAT(double lat) {
        return encode((long) ((90 - lat) * 380926), 4);
    }

    public static String encodeLON(double lon) {
        return encode((long) ((180 + lon) * 190463), 4);
    }

    /**
     * Compressed course and speed: course / 4 and log base 1.08 of (speed + 1), each plus 33.
     */
    public static String encodeDIR(double course, double speed) {
        return "" + (char) (Math.round(course / 4) + 33) + (char) (Math.round(Math.log(speed + 1) / Math.log(1.08)) + 33);
    }

    /**
     * Compressed altitude: log base 1.002 of the feet, as two base-91 digits.
     */
    public static String encodeALT(double feet) {
        return encode(Math.round(Math.log(feet) / Math.log(1.002)), 2);
    }

    /**
     * The bits read as one binary number, plus 33.
     */
    public static String encodeCompressionType(String[] bits) {
        return String.valueOf((char) (Integer.parseInt(String.join("", bits), 2) + 33));
    }

    private static String encode(long value, int digits) {
        char[] c = new char[digits];
        for (int i = digits - 1; i >= 0; i--) {
            c[i] = (char) (value % 91 + 33);
            value /= 91;
        }
        return new String(c);
    }

    /**
     * Degrees of "ddmm.mm" or "dddmm.mm" followed by the positive or negative hemisphere letter.
     */
    private static double toDegrees(String s, char positive, char negative) {
        int dot = s.indexOf('.');
        char h = s.charAt(s.length() - 1);
        if (h != positive && h != negative) {
            throw new IllegalArgumentException(s);
        }
        double deg = Integer.parseInt(s.substring(0, dot - 2)) + Double.parseDouble(s.substring(dot - 2, s.length() - 1)) / 60;
        return h == negative ? -deg : deg;
    }
}
