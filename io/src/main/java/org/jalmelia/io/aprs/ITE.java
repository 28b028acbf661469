package org.jalmelia.io.aprs;

import java.io.IOException;
import java.util.regex.Matcher;

/**
 * Parsing of Item data.
 * 
 */
final class ITE {
    /**
     * Item name regex
     */
    protected static final String NAME = ".{3,9}";

    /**
     * '*' marks a live item and '_' a killed one; createItem tests only the first character of
     * this group.
     */
    protected static final String STATE = "\\*|_";

    /**
     * Uncompressed position item regex.
     */
    private static final String ITE = "\\)(" + NAME + ")(" + STATE + ")"
            + "(\\d{4}\\.\\d{2}[N|S])(.)(\\d{5}\\.\\d{2}[W|E])(.)";

    /**
     * Compressed position item regex.
     */
    private static final String C_ITE = "\\)(" + NAME + ")(" + STATE + ")" + "(.)(.{4})(.{4})(.)";

    /**
     * Parses the specified information field for the provided APRS report.
     * Return the apt subtype for the provided information string.
     * 
     * @param report The APRS report.
     * @param packet The packet information field.
     * @return The item.
     * @throws IOException if an exception occurs.
     */
    protected static final AprsReport parse(AprsReport report, String packet) throws IOException {
        // try non-compressed first
        Matcher m = APRS.matcher(ITE, packet);
        // lookingAt anchors the match at the start but lets text follow, so a trailing comment
        // does not stop the match. The uncompressed form is tried first.
        if (m.lookingAt()) {
            report = createItem(report, m);
            // Group 3 is the latitude, after group 1 (name) and group 2 (state).
            return APRS.parsePOS((AprsPosition) report, packet, m, 3, false);
        }

        // otherwise compressed
        m = APRS.matcher(C_ITE, packet);
        if (m.lookingAt()) {
            report = createItem(report, m);
            // Group 4 is the first four-character field of the compressed form.
            return APRS.parsePOS((AprsPosition) report, packet, m, 4, true);
        }

        // If neither form matches, the report comes back unchanged and is not an AprsItem.
        return report;
    }

    /**
     * Parses prefix for item.
     * 
     * @param report The APRS report.
     * @param m The matching expression.
     * @return The item.
     */
    private static final AprsItem createItem(AprsReport report, Matcher m) {
        AprsItem item = new AprsItem(report);
        item.setName(m.group(1).trim());
        item.setKill(m.group(2).charAt(0) == '_');

        return item;
    }
}
