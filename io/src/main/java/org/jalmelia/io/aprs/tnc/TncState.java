package org.jalmelia.io.aprs.tnc;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Defines the states for TNC packet stream
 *
 *
 */
public enum TncState
{
    /**
     * The int values run 0 to 4 in declaration order, so each one equals the constant's ordinal;
     * the *_VALUE constants and the switch in get(int) must stay in step with them.
     */
    S_IDLE(0,"S_IDLE","S_IDLE"),
    S_OPEN(1,"S_OPEN","S_OPEN"),
    S_BATCH(2,"S_BATCH","S_BATCH"),
    S_STEP(3,"S_STEP","S_STEP"),
    /**
     * Name and literal are identical for every state, so get(String) and getByName(String) return
     * the same constant.
     */
    S_COMMAND(4,"S_COMMAND","S_COMMAND");

    public static final int S_IDLE_VALUE = 0;
    public static final int S_OPEN_VALUE = 1;
    public static final int S_BATCH_VALUE = 2;
    public static final int S_STEP_VALUE = 3;
    public static final int S_COMMAND_VALUE = 4;

    /**
     * Only this class can construct instances.
     */
    private TncState(int value, String name, String literal)
    {
        this.value = value;
        this.name = name;
        this.literal = literal;
    }

    /**
     * Returns the int associated with this state.
     */
    public int getValue()
    {
        return this.value;
    }

    /**
     * Returns the name of this state.
     */
    public String getName()
    {
        return this.name;
    }

    /**
     * Returns the literal value of this state.
     */
    public String getLiteral()
    {
        return this.literal;
    }

    /**
     * Returns the literal value of this state.
     */
    @Override
    public String toString()
    {
        return literal;
    }

    /**
     * Returns the state corresponding to the specified literal.
     * Returns <code>null</code> if there is no match.
     */
    public static TncState get(String literal)
    {
        // Matching uses String.equals, so the match is case-sensitive, and a null literal matches
        // nothing and returns null.
        for (int i = 0; i < VALUES_ARRAY.length; ++i)
        {
            TncState result = VALUES_ARRAY[i];
            if (result.toString().equals(literal)) {
                return result;
            }
        }
        return null;
    }

    /**
     * Returns the state corresponding to the specified name.
     * Returns <code>null</code> if there is no match.
     */
    public static TncState getByName(String name)
    {
        for (int i = 0; i < VALUES_ARRAY.length; ++i)
        {
            TncState result = VALUES_ARRAY[i];
            if (result.getName().equals(name)) {
                return result;
            }
        }
        return null;
    }

    /**
     * Returns the state corresponding to the int value or null if not found.
     */
    public static TncState get(int value)
    {
        // Any value outside 0 to 4, negative ones included, falls through to null.
        switch (value)
        {
            case S_IDLE_VALUE: return S_IDLE;
            case S_OPEN_VALUE: return S_OPEN;
            case S_BATCH_VALUE: return S_BATCH;
            case S_STEP_VALUE: return S_STEP;
            case S_COMMAND_VALUE: return S_COMMAND;
        }
        return null;
    }

    /**
     * All states.
     */
    public static final List<TncState> VALUES;

    // ----------------------------------------------------------
    private final int    value;
    private final String name;
    private final String literal;

    /**
     * This array must keep the same order as the declarations, because VALUES and both lookups
     * walk it.
     */
    private static final TncState[] VALUES_ARRAY =
            new TncState[] {
                    S_IDLE,
                    S_OPEN,
                    S_BATCH,
                    S_STEP,
                    S_COMMAND
            };

    static {
        // This runs after VALUES_ARRAY is assigned because static initializers execute in textual
        // order. Declaring VALUES_ARRAY below this block would make the list wrap null.
        VALUES = Collections.unmodifiableList(Arrays.asList(VALUES_ARRAY));
    }
}
