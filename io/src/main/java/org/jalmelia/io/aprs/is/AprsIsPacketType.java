/*
 * Lists the four APRS-IS packet kinds, each carrying an int value, a name and a literal, and maps
 * ints and strings back to constants. AprsIsPacket compares against T_UNKNOWN to set its unknown
 * flag.
 */
package org.jalmelia.io.aprs.is;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum AprsIsPacketType {
	T_UNKNOWN(0, "T_UNKNOWN", "T_UNKNOWN"),
	T_EVENT(1, "T_EVENT", "T_EVENT"),
	T_REQUEST(2, "T_REQUEST", "T_REQUEST"),
	T_RESPONSE(3, "T_RESPONSE", "T_RESPONSE");

	public static final int T_UNKNOWN_VALUE = 0;
	public static final int T_EVENT_VALUE = 1;
	public static final int T_REQUEST_VALUE = 2;
	public static final int T_RESPONSE_VALUE = 3;

	/**
	 * This order differs from declaration order, and VALUES exposes it. Lookups by literal or name
	 * still find the right constant because every literal and name is distinct.
	 */
	private static final AprsIsPacketType[] VALUES_ARRAY = new AprsIsPacketType[] { T_UNKNOWN, T_REQUEST, T_RESPONSE, T_EVENT, };

	public static final List<AprsIsPacketType> VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));

	/**
	 * Compares each constant's toString, which is its literal. With no match, including a null
	 * argument, it returns null.
	 */
	public static AprsIsPacketType get(final String literal) {
		AprsIsPacketType result;

		for (int i = 0; i < VALUES_ARRAY.length; i++) {
			if ((result = VALUES_ARRAY[i]).toString().equals(literal)) {
				return result;
			}
		}
		return null;
	}

	public static AprsIsPacketType getByName(final String name) {
		AprsIsPacketType result;

		for (int i = 0; i < VALUES_ARRAY.length; i++) {
			if ((result = VALUES_ARRAY[i]).getName().equals(name)) {
				return result;
			}
		}
		return null;
	}

	/**
	 * The case labels must stay in step with the values passed to the constructors. An unlisted
	 * value such as 4 returns null.
	 */
	public static AprsIsPacketType get(int value) {
		switch (value) {
		case T_UNKNOWN_VALUE:
			return T_UNKNOWN;
		case T_EVENT_VALUE:
			return T_EVENT;
		case T_REQUEST_VALUE:
			return T_REQUEST;
		case T_RESPONSE_VALUE:
			return T_RESPONSE;
		}
		return null;
	}

	private final int value;

	private final String name;

	private final String literal;

	private AprsIsPacketType(int value, String name, String literal) {
		this.value = value;
		this.name = name;
		this.literal = literal;
	}

	public int getValue() {
		return value;
	}

	public String getName() {
		return name;
	}

	public String getLiteral() {
		return literal;
	}

	@Override
	public String toString() {
		return literal;
	}

}
