/*
 * An immutable symbol value that prints as its table sign and code.
 */
package org.jalmelia.io.aprs;

/**
 * APRS symbol: table 0 is the primary and 1 the alternate table; overlay 0 means none.
 */
public class AprsSymbol {
    private final int  table;
    private final char code;
    private final char overlay;

    public AprsSymbol(int table, char code, char overlay) {
        this.table   = table;
        this.code    = code;
        this.overlay = overlay;
    }

    public int getTable() {
        return table;
    }

    public char getCode() {
        return code;
    }

    public char getOverlay() {
        return overlay;
    }

    public String toString() {
        // Any table other than 0 prints a backslash: table 0 with code '-' gives "/-", table 1
        // with code '-' gives "\-".
        StringBuffer s = new StringBuffer(table == 0 ? "/" : "\\");
        s.append(code);
        // The char 0 means no overlay, so nothing is appended for it.
        if (overlay != 0) {
            s.append(" overlay ");
            s.append(overlay);
        }
        return s.toString();
    }
}
