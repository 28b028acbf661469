package org.jalmelia.io.aprs;

import com.vividsolutions.jts.geom.Point;

import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

/**
 * NMEA respecting APRS reports.
 * 
 */
final class NMEA {
    /**
     * Each '$'-delimited piece is checked separately. The result is an AprsNmea even when no
     * sentence passes the checksum.
     */
    protected static final AprsReport parse(AprsReport report, String packet) throws IOException {
        AprsNmea nmea = new AprsNmea(report);
        nmea.setNMEA(true);

        // find NMEAs (i.e. first character '$', end of sentence is <cr><lf>)
        String[] data = packet.split("\\$");
        for (String item : data) {
            if (!item.isEmpty()) {
                // strip checksum
                int i = item.indexOf("*");
                // The text after '*' is compared, ignoring case, against the XOR of the text
                // before it.
                String cs = item.substring(i + 1);
                // A piece without '*' has no checksum and is skipped.
                if (i > -1 && cs.equalsIgnoreCase(checksum(item.substring(0, i)))) {
                    // Empty fields become 0 so that the token indexes below stay fixed.
                    // substring(6) skips the six-character "$GPxxx" prefix.
                    packet = prepare("$" + item);

                    // message specific handling
                    double[] info = explode(packet.substring(6));
                    // Letter fields such as N, E or A become 0.0 in explode, but they still take
                    // up an index.
                    if (packet.startsWith("$GPRMC")) {
                        // GPRMC message
                        nmea.setName("GPRMC");

                        // extract info
                        String dt = String.format("%06d", (int) info[8]);
                        String ts = String.format("%06d", (int) info[0]);
                        APRS.setTime(nmea, dt, ts);

                        // define position
                        nmea.setPoint(Utilities.toPoint(packet, Utilities.convertDEG(info[2]), Utilities.convertDEG(info[4])), false);

                        // define extension
                        AprsDirection ext = new AprsDirection();
                        // Knots are converted to mph and rounded to one decimal. Example: 10 knots
                        // becomes 11.5.
                        ext.setSpeed(Math.round(info[6] * 1.154 * 10) / 10.0);
                        ext.setCourse(info[7]);

                        nmea.setExtension(ext);
                    } else if (packet.startsWith("$GPGLL")) {
                        // GPGLL message
                        nmea.setName("GPGLL");

                        // define position
                        nmea.setPoint(Utilities.toPoint(packet, Utilities.convertDEG(info[0]), Utilities.convertDEG(info[2])), false);
                    } else if (packet.startsWith("$GPGGA")) {
                        // GPGGA message
                        nmea.setName("GPGGA");

                        // define time (HHMMSS in UTC, marked 'h' for APRS.setTime)
                        String ts = String.format("%06d", (int) info[0]).concat("h");
                        APRS.setTime(nmea, ts, true);

                        // define position
                        Point p = Utilities.toPoint(packet, Utilities.convertDEG(info[1]), Utilities.convertDEG(info[3]));
                        nmea.setPoint(p, false);
                        nmea.setAltitude(info[8]);
                    } else if (packet.startsWith("$GPWPL")) {
                        // GPWPL message
                        nmea.setName("GPWPL");

                        // define position
                        nmea.setPoint(Utilities.toPoint(packet, Utilities.convertDEG(info[0]), Utilities.convertDEG(info[2])), false);
                    }
                }
            }
        }

        return nmea;
    }

    /**
     * Returns the number array represented by the specified info field.
     * 
     * @param packet The packet.
     * @return The related information.
     */
    protected static double[] explode(String packet) {
        // collect info
        StringTokenizer st = new StringTokenizer(packet, "/ ,");
        double[] info = new double[st.countTokens()];

        // create array
        int i = 0;
        // The loop ends on the NoSuchElementException thrown after the last token, which is raised
        // before any write past the array. Non-numeric tokens are stored as 0.0.
        for (boolean b = true; b;) {
            try {
                info[i] = Double.parseDouble(st.nextToken());
            } catch (NumberFormatException e) {
                info[i] = 0.0; // set default of 0
            } catch (NoSuchElementException e) {
                b = false;
            }

            i++;
        }

        return info;
    }

    /**
     * Prepares the specified packet by converting empty fields into
     * <code>0</code> values.
     * 
     * @param packet The packet.
     * @return The prepared return packet.
     */
    protected static String prepare(String packet) {
        int i;
        // Each pass inserts one 0 and the search starts again, so ",,," becomes ",0,," and then
        // ",0,0,".
        while ((i = packet.indexOf(",,")) != -1) {
            packet = packet.substring(0, i) + ",0" + packet.substring(i + 1);
        }

        return packet;
    }

    /**
     * Returns the NMEA checksum. The checksum is calculated by XOR'ing all
     * bytes of the sentence.
     * 
     * @param sentence The complete NMEA sentence except for the ending
     *            checksum.
     * @return The checksum as a hexadecimal string.
     */
    protected static String checksum(String sentence) {
        // xor sentence
        int checksum = 0;
        // getBytes uses the platform charset, which gives the same bytes for ASCII sentences.
        for (byte b : sentence.getBytes()) {
            checksum = checksum ^ b;
        }

        // return checksum
        return String.format("%02X", checksum);
    }
}
