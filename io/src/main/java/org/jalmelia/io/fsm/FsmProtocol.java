package org.jalmelia.io.fsm;

import java.util.Collections;
import java.util.List;

import org.jalmelia.fsm.Fsm;
import org.jalmelia.fsm.FsmException;
import org.jalmelia.fsm.FsmState;
import org.jalmelia.fsm.event.FsmListener;
import org.jalmelia.io.AbstractProtocol;
import org.jalmelia.io.Buffer;
import org.jalmelia.io.Connection;
import org.jalmelia.io.Packet;
import org.jalmelia.io.ParseException;
import org.jalmelia.io.Parser;

/**
 * Drives an FSM from inbound tokens. After each handled event, the current state's buffers become
 * this protocol's rb and tb. While the current state is marked not parseable, tokens are consumed
 * without producing packets.
 */
public class FsmProtocol<T extends Packet, P extends Parser<T>>
    extends AbstractProtocol<T>
{
    /**
     * The parser for this protocol.
     * 
     */
    protected final P parser;

    /**
     * A single state bean. Created by {@link #createState(String, boolean)}.
     * 
     */
    protected final FsmProtocolState common;

    /**
     * Create a protocol processor with a co-operative FSM.
     * @param head
     * @param tail
     * @param parser
     */
    public FsmProtocol(final byte head, final byte tail, final P parser)
    {
        // All overloads that take no size use 1024.
        this(head,tail,Buffer.DEFAULT_SIZE,parser,null);
    }


    /**
     * Create a protocol processor with the FSM specified.
     * @param head
     * @param tail
     * @param parser
     */
    public FsmProtocol(final byte head, final byte tail, final P parser, final Fsm fsm)
    {
        this(head,tail,Buffer.DEFAULT_SIZE,parser,fsm);
    }


    /**
     * Create a protocol with a co-operative FSM and all options specified.
     * @param head
     * @param tail
     * @param size
     * @param parser
     */
    public FsmProtocol(final byte head, final byte tail, final int size, final P parser, final Fsm fsm)
    {
        this(new byte[]{head},new byte[]{tail},size,parser,fsm);
    }


    /**
     * @param head
     * @param tail
     * @param parser
     */
    public FsmProtocol(final byte[] head, final byte[] tail, final P parser)
    {
        this(head,tail,Buffer.DEFAULT_SIZE,parser,null);
    }


    /**
     * @param head
     * @param tail
     * @param parser
     */
    public FsmProtocol(final byte[] head, final byte[] tail, final P parser, final Fsm fsm)
    {
        this(head,tail,Buffer.DEFAULT_SIZE,parser,fsm);
    }


    /**
     * @param head
     * @param tail
     * @param size
     */
    public FsmProtocol(final byte[] head, final byte[] tail, final int size, final P parser, final Fsm fsm)
    {
        super(head,tail,size);
        this.parser = parser;
        // createState is overridable and runs during construction, before any subclass fields are
        // initialized. The common state must exist before createFsm, which starts the default FSM
        // in it.
        this.common = createState(S_COMMON,true);
        this.fsm = fsm == null ? createFsm(this.common) : fsm;
        // Binds rb and tb to the starting state's buffers. It must come after fsm is assigned.
        update();
    }


    /**
     * @param head
     * @param tail
     * @param parser
     */
    public FsmProtocol(final char head, final char tail, final P parser)
    {
        this(head,tail,Buffer.DEFAULT_SIZE,parser,null);
    }


    /**
     * @param head
     * @param tail
     * @param parser
     * @param fsm
     */
    public FsmProtocol(final char head, final char tail, final P parser, final Fsm fsm)
    {
        this(head,tail,Buffer.DEFAULT_SIZE,parser,fsm);
    }


    /**
     * @param head
     * @param tail
     */
    public FsmProtocol(final char head, final char tail, final int size, final P parser, final Fsm fsm)
    {
        this(new char[]{head},new char[]{tail},size,parser,fsm);
    }


    /**
     * @param head
     * @param tail
     * @param parser
     */
    public FsmProtocol(final char[] head, final char[] tail, final P parser)
    {
        this(head,tail,Buffer.DEFAULT_SIZE,parser,null);
    }


    /**
     * @param head
     * @param tail
     * @param parser
     */
    public FsmProtocol(final char[] head, final char[] tail, final P parser, final Fsm fsm)
    {
        this(head,tail,Buffer.DEFAULT_SIZE,parser,fsm);
    }


    /**
     * @param head
     * @param tail
     * @param size
     * @param parser
     */
    public FsmProtocol(final char[] head, final char[] tail, final int size, final P parser, final Fsm fsm)
    {
        super(head,tail,size);
        this.parser = parser;
        this.common = createState(S_COMMON,true);
        this.fsm = fsm == null ? createFsm(this.common) : fsm;
        update();
    }


    /**
     * @return the parser
     */
    public P getParser()
    {
        return parser;
    }


    public String getCurrentState()
    {
        return getFsm().getCurrentState().getName();
    }


    public boolean addListener(FsmListener listener)
    {
        return getFsm().addListener(listener);
    }


    public boolean removeListener(FsmListener listener)
    {
        return getFsm().removeListener(listener);
    }


    @Override
    protected List<T> internalParse(final Connection<T> connection, final String tokens, final boolean inbound)
        throws ParseException
    {
        try
        {
            // The buffers are rebound only when the FSM reports that it handled the event.
            // Unhandled tokens leave the current buffers in place.
            if (handle(connection,tokens,inbound))
            {
                update();
            }
        }
        catch (FsmException ex)
        {
            // The offending tokens are kept in the message, and the FSM failure is kept as the
            // cause.
            throw new ParseException("Failed to handle [" + tokens + "]",ex);
        }

        // This is evaluated after any transition, so the new state's flag decides. States that are
        // not FsmProtocolState always parse.
        final boolean isParseable = !(current instanceof FsmProtocolState) || ((FsmProtocolState) current).isParseable();
        return isParseable ? parser.parse(tokens) : Collections.<T> emptyList();
    }

    // ----------------------------------------------------------

    private Fsm fsm;

    private FsmState current;

    /**
     * @return the fsm
     */
    protected Fsm getFsm()
    {
        return fsm;
    }


    /**
     * @param fsm the fsm to set
     */
    protected void setFsm(final Fsm fsm)
    {
        // Passing null restores a fresh FSM starting in common. rb and tb are not rebound here, so
        // they keep the previous state's buffers until the next handled event.
        this.fsm = (fsm == null ? createFsm(this.common) : fsm);
    }


    /**
     * @return a new FSM starting in the given state.
     */
    protected Fsm createFsm(final FsmProtocolState state)
    {
        return new Fsm(state);
    }


    /**
     * @param name
     * @param isParseable
     * @return a new state to pass to the FSM that contains application specific data.
     */
    protected FsmProtocolState createState(final String name, final boolean isParseable)
    {
        return new FsmProtocolState(name,isParseable,size);
    }


    private void update()
    {
        current = fsm.getCurrentState();
        // States built directly on FsmState carry no buffers, so toState supplies a protocol state
        // for them.
        final FsmProtocolState state = (current instanceof FsmProtocolState ? (FsmProtocolState) current : toState(current));
        this.rb = state.getRB();
        this.tb = state.getTB();
    }


    /**
     * Subclasses should implement this to create a protocol specific state from
     * an FSM state.
     * @param state
     * @return the protocol state
     */
    protected FsmProtocolState toState(final FsmState state)
    {
        // By default every foreign state shares the common buffers and is parseable.
        return common;
    }


    /**
     * Passes an inbound command to the FSM.
     * @param connection
     * @param command
     * @param inbound
     * @return if the event was handled
     * @throws FsmException
     */
    protected boolean handle(final Connection<T> connection, final String command, final boolean inbound, final Object ... params) throws FsmException
    {
        // Outbound tokens never reach the FSM and always report false. The connection is always
        // the first argument the FSM receives.
        return (inbound && getFsm().execute(command,merge(connection,params)));
    }


    /**
     * Prepends the connection to the objects and returns the array passed to the FSM.
     * @param param
     * @param params
     * @return the merged objects
     */
    protected static final Object[] merge(final Object param, final Object ... params)
    {
        // For example, merge(c, a, b) gives [c, a, b] and merge(c) gives [c].
        if (params.length > 0)
        {
            final Object[] merged = new Object[params.length + 1];
            merged[0] = param;
            System.arraycopy(params,0,merged,1,params.length);
            return merged;
        }
        else
        {
            return new Object[]{param};
        }
    }


    // ----------------------------------------------------------

    protected static final String S_COMMON = "COMMON";
}
