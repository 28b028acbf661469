package org.jalmelia.io.fsm;

import org.jalmelia.fsm.FsmState;
import org.jalmelia.io.Buffer;

/**
 * An FSM state that owns or shares a receive and transmit buffer pair, and records whether tokens
 * seen while in it should be parsed.
 */
public class FsmProtocolState extends FsmState
{
    /**
     * Create a state with a common buffer set. This is the simplest variant.
     * @param name
     * @param isParseable
     */
    public FsmProtocolState(final String name, final boolean isParseable)
    {
        // Each call creates two new buffers sized 1024, which no other state shares.
        this(name,isParseable,Buffer.DEFAULT_SIZE);
    }


    /**
     * Create a state with its own buffers of the given size.
     * @param name
     * @param isParseable
     * @param size
     */
    public FsmProtocolState(final String name, final boolean isParseable, final int size)
    {
        this(name,isParseable,new Buffer(size),new Buffer(size));
    }


    /**
     * Create a state with the buffers supplied.
     * @param name
     * @param isParseable
     * @param rb
     * @param tb
     */
    public FsmProtocolState(final String name, final boolean isParseable, final Buffer rb, final Buffer tb)
    {
        super(name);
        this.rb = rb;
        this.tb = tb;
        this.isParseable = isParseable;
    }


    /**
     * Create a cloned state with the common buffer set supplied.
     * @param name
     * @param clone
     */
    public FsmProtocolState(final String name, final FsmProtocolState clone)
    {
        // The same Buffer objects are reused, so data survives a move between this state and the
        // clone. Clearing one clears the other.
        super(name);
        this.rb = clone.rb;
        this.tb = clone.tb;
        this.isParseable = clone.isParseable;
    }


    /**
     * @return the isParseable
     */
    public boolean isParseable()
    {
        return isParseable;
    }


    // ----------------------------------------------------------

    private Buffer rb;

    private Buffer tb;

    private boolean isParseable;

    /**
     * @return the Receive Buffer
     */
    public Buffer getRB()
    {
        return rb;
    }


    /**
     * @return the Transmit Buffer
     */
    public Buffer getTB()
    {
        return tb;
    }


    /**
     * Clear the buffers for this state.
     * @see Buffer#clear()
     */
    public void clearAll()
    {
        // Any other state built from this one through the cloning constructor sees its buffers
        // emptied too.
        rb.clear();
        tb.clear();
    }
}
