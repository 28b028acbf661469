/*
 * Enumerates the kinds of TNC packet, each with a number, a name and a literal, where the name and
 * literal carry the same text here. Three static lookups map a literal, a name or a number back to
 * a constant and return null when nothing matches.
 */
package org.jalmelia.io.aprs.tnc;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum TncPacketType {
    T_UNKNOWN(0, "T_UNKNOWN", "T_UNKNOWN"),
    T_EVENT(1, "T_EVENT", "T_EVENT"),
    T_REQUEST(2, "T_REQUEST", "T_REQUEST"),
    T_RESPONSE(3, "T_RESPONSE", "T_RESPONSE");

    public static final int T_UNKNOWN_VALUE = 0;
    public static final int T_EVENT_VALUE = 1;
    public static final int T_REQUEST_VALUE = 2;
    public static final int T_RESPONSE_VALUE = 3;

    /**
     * Lists the constants as unknown, request, response, event, which differs from their numeric
     * order (event is 1); VALUES and both string lookups follow this order.
     */
    private static final TncPacketType[] VALUES_ARRAY =
        new TncPacketType[] {
            TncPacketType.T_UNKNOWN,
            TncPacketType.T_REQUEST,
            TncPacketType.T_RESPONSE,
            TncPacketType.T_EVENT,
        };

    /**
     * A read-only view; the backing array is private, so callers cannot change it through this
     * list.
     */
    public static final List<TncPacketType> VALUES =
        Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

    /**
     * Compares against toString, which returns the literal, so get("T_EVENT") gives T_EVENT; a
     * null argument gives null.
     */
    public static TncPacketType get(final String literal) {
        for (int i=0; i < TncPacketType.VALUES_ARRAY.length; i++) {
            TncPacketType result = TncPacketType.VALUES_ARRAY[i];
            if (result.toString().equals(literal)) {
                return result;
            }
        }
        return null;
    }

    public static TncPacketType getByName(final String name) {
        for (int i=0; i < TncPacketType.VALUES_ARRAY.length; i++) {
            TncPacketType result = TncPacketType.VALUES_ARRAY[i];
            if (result.getName().equals(name)) {
                return result;
            }
        }
        return null;
    }

    /**
     * Switches on the *_VALUE constants, which mirror the numbers given to the constants; any
     * other number, such as 4, returns null.
     */
    public static TncPacketType get(final int value) {
        switch (value) {
            case T_UNKNOWN_VALUE: return TncPacketType.T_UNKNOWN;
            case T_EVENT_VALUE: return TncPacketType.T_EVENT;
            case T_REQUEST_VALUE: return TncPacketType.T_REQUEST;
            case T_RESPONSE_VALUE: return TncPacketType.T_RESPONSE;
        }
        return null;
    }

    private final int    value;
    private final String name;
    private final String literal;

    TncPacketType(final int value, final String name, final String literal) {
        this.value = value;
        this.name = name;
        this.literal = literal;
    }

    public int getValue() { return this.value; }

    public String getName() { return this.name; }

    public String getLiteral() { return this.literal; }

    @Override
    public String toString() {
        return this.literal;
    }

}
