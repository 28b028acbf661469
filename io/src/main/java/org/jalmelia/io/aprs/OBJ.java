package org.jalmelia.io.aprs;

import java.io.IOException;
import java.util.regex.Matcher;

/**
 * Parsing of object data.
 * 
 */
final class OBJ {
    /**
     * Object name regex
     */
    protected static final String NAME = ".{1,9}";

    /**
     * '*' marks a live object and '_' a killed one; createObject tests only the first character of
     * this group.
     */
    protected static final String STATE = "\\*|_";

    /**
     * Uncompressed position object regex.
     */
    private static final String OBJ = ";(" + NAME + ")(" + STATE + ")" + "(\\d{6}[z|/|h])"
            + "(\\d{4}\\.\\d{2}[N|S])(.)(\\d{5}\\.\\d{2}[W|E])(.)";

    /**
     * Compressed position object regex.
     */
    private static final String C_OBJ = ";(" + NAME + ")(" + STATE + ")" + "(\\d{6}[z|/|h])" + "(.)(.{4})(.{4})(.)";

    /**
     * Parses the specified information field for the provided APRS report.
     * 
     * @param report The APRS report.
     * @param packet The packet information field.
     * @return An APRS Object.
     * @throws IOException if an exception occurs.
     */
    protected static final AprsReport parse(AprsReport report, String packet) throws IOException {
        // try non-compressed first
        Matcher m = APRS.matcher(OBJ, packet);
        if (m.lookingAt()) {
            report = createObject(report, m);
            // Group 4 is the latitude, after the name, state and timestamp groups.
            return APRS.parsePOS((AprsPosition) report, packet, m, 4, false);
        }

        // otherwise compressed
        m = APRS.matcher(C_OBJ, packet);
        if (m.lookingAt()) {
            report = createObject(report, m);
            // Group 5 is the first four-character field of the compressed form.
            return APRS.parsePOS((AprsPosition) report, packet, m, 5, true);
        }

        // If neither form matches, the report comes back unchanged and is not an AprsObject.
        return report;
    }

    /**
     * Parses prefixes for objects.
     * 
     * @param report The APRS report.
     * @param m The matching expression.
     * @return The object.
     */
    private static final AprsObject createObject(AprsReport report, Matcher m) {
        AprsObject obj = new AprsObject(report);
        // The name is trimmed so that padding spaces inside the nine-character field are not kept.
        obj.setName(m.group(1).trim());
        obj.setKill(m.group(2).charAt(0) == '_');
        // Group 3 is the six-digit timestamp followed by its z, / or h marker.
        APRS.setTime(obj, m.group(3), false);

        return obj;
    }
}
