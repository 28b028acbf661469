/*
 * Drives a TNC over a connection with a state machine. From OPEN, one command runs in the COMMAND
 * state, while a batch cycles between BATCH and STEP once per queued command. execute starts
 * either path, the FSM listener calls process to send text built by the dialect, and handle turns
 * a reply or terminal line into DONE or CONTINUE. processing and steps hold the sentence awaiting
 * a reply and the batch commands still to send, and both are cleared whenever the machine is back
 * in OPEN.
 */
package org.jalmelia.io.aprs.tnc;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Map;
import java.util.Queue;

import org.jalmelia.fsm.Fsm;
import org.jalmelia.fsm.FsmAction;
import org.jalmelia.fsm.FsmException;
import org.jalmelia.fsm.FsmState;
import org.jalmelia.fsm.FsmTransition;
import org.jalmelia.fsm.event.FsmEvent;
import org.jalmelia.fsm.event.FsmListener;
import org.jalmelia.io.Connection;
import org.jalmelia.io.aprs.AprsCache;
import org.jalmelia.io.aprs.AprsPacket;
import org.jalmelia.io.fsm.FsmProtocol;
import org.jalmelia.io.fsm.FsmProtocolState;

public final class TncProtocol extends FsmProtocol<AprsPacket,TncParser> {
    /**
     * Action and state names for the FSM; A_OPEN and S_OPEN share the text "OPEN", as do A_BATCH
     * and S_BATCH.
     */
    public static final String  A_CLOSE     = "CLOSE",
                                S_IDLE      = "IDLE",
                                A_OPEN      = "OPEN",
                                S_OPEN      = "OPEN",
                                A_BATCH     = "BATCH",
                                S_BATCH     = "BATCH",
                                A_NEXT      = "NEXT",
                                S_STEP      = "STEP",
                                A_EXECUTE   = "EXECUTE",
                                S_COMMAND   = "COMMAND",
                                A_DONE      = "DONE",
                                A_CONTINUE  = "CONTINUE",
                                A_CANCEL    = "CANCEL",
                                A_END       = "END";

    private final TncDialect    dialect;
    /**
     * Key of the sentence whose reply is awaited, for example "command.baud"; handle appends
     * ".response" to it to find the reply pattern.
     */
    private String              processing;
    /**
     * Batch commands still to send, in dialect order; each STEP removes one.
     */
    private final Queue<String> steps = new ArrayDeque<String>();

    /**
     * The dialect's sentence head and tail bytes go to the base protocol, together with a parser
     * whose cache is null.
     */
    public TncProtocol(TncDialect dialect) {
        super(dialect.getHEAD(), dialect.getTAIL(), new TncParser());
        this.dialect = dialect;
    }

    public TncProtocol(TncDialect dialect, AprsCache cache) {
        super(dialect.getHEAD(), dialect.getTAIL(), new TncParser(cache));
        this.dialect = dialect;
    }

    public AprsCache getCache() { return this.parser.getCache(); }

    public TncState getState() {
        // The FSM state name gets an "S_" prefix before the lookup, so "OPEN" becomes "S_OPEN".
        return TncState.get("S_" + this.getFsm().getCurrentState().getName());
    }

    /**
     * A sentence is accepted only while the machine is in OPEN, and only if it is a supported
     * command.* key (EXECUTE) or batch.* key (BATCH). Anything else, or any other state, returns
     * false without sending. Holding the FSM lock keeps the state check and the transition
     * together.
     */
    public boolean execute(final Connection<AprsPacket> connection, final String sentence, final Object... params) throws FsmException {
        synchronized (this.getFsm()) {
            if (this.getFsm().isState(S_OPEN)) {
                String command = (this.dialect.isCommand(sentence)) ? A_EXECUTE :
                    ((this.dialect.isBatch(sentence)) ? A_BATCH : null);
                return (command != null) ? this.handle(connection, command, true, this.merge(sentence, params)) : false;
            }
        }
        return false;
    }

    @Override
    public boolean addListener(FsmListener listener) {
        return this.getFsm().addListener(listener);
    }

    @Override
    public boolean removeListener(FsmListener listener) {
        return this.getFsm().removeListener(listener);
    }

    @Override
    protected FsmProtocolState createState(String name, boolean isParseable) {
        // Always builds the parseable IDLE state sized by this.size, whatever name or flag is
        // passed in.
        return new FsmProtocolState(S_IDLE, true, this.size);
    }

    @Override
    protected Fsm createFsm(FsmProtocolState idle) {
        // Every state except IDLE can CLOSE back to IDLE; BATCH returns to OPEN on CANCEL or END,
        // and STEP on CANCEL.
        Fsm fsm = super.createFsm(idle);
        FsmProtocolState open = new FsmProtocolState(S_OPEN, idle);
        FsmProtocolState batch = new FsmProtocolState(S_BATCH, idle);
        FsmProtocolState step = new FsmProtocolState(S_STEP, idle);
        FsmProtocolState cmd = new FsmProtocolState(S_COMMAND, idle);
        // Transition from S_IDLE
        idle.addTransitions(
            fsm,
            new FsmTransition(open, new FsmAction(A_OPEN)));
        // Transitions from S_OPEN
        open.addTransitions(
            fsm,
            new FsmTransition(idle, new FsmAction(A_CLOSE)),
            new FsmTransition(batch, new FsmAction(A_BATCH)),
            new FsmTransition(cmd, new FsmAction(A_EXECUTE)));
        // Transitions from S_BATCH
        batch.addTransitions(
            fsm,
            new FsmTransition(idle, new FsmAction(A_CLOSE)),
            new FsmTransition(step, new FsmAction(A_NEXT)),
            new FsmTransition(open, new FsmAction(A_CANCEL), new FsmAction(A_END)));
        // Transitions from S_STEP
        step.addTransitions(
            fsm,
            new FsmTransition(idle, new FsmAction(A_CLOSE)),
            new FsmTransition(batch, new FsmAction(A_CONTINUE)),
            new FsmTransition(open, new FsmAction(A_CANCEL)));
        // Transitions from S_COMMAND
        cmd.addTransitions(
            fsm,
            new FsmTransition(idle, new FsmAction(A_CLOSE)),
            new FsmTransition(open, new FsmAction(A_DONE)));

        // State changes reach process(FsmEvent), which sends the sentences to the TNC.
        fsm.addListener(new FsmListener() {
              @Override
              public void onChanged(FsmEvent e) throws FsmException {
                  TncProtocol.this.process(e);
              }
          });
        return fsm;
    }

    @Override
    protected boolean internalOpen(Connection<AprsPacket> connection, Map<String,? extends Object> options) throws IOException {
        Fsm fsm = this.getFsm();
        for (FsmState it : fsm.getStates()) {
            ((FsmProtocolState)it).clearAll();
        }
        try {
            // A false result becomes an FsmException, and either failure reaches the caller as an
            // IOException that keeps the cause.
            if (!fsm.execute(A_OPEN)) {
                throw new FsmException("No transition for action: "+A_OPEN);
            }
            return true;
        } catch (FsmException e) {
            throw new IOException("Failed to set "+A_OPEN+" state", e);
        }
    }

    @Override
    protected void internalClose(Connection<AprsPacket> connection) throws IOException {
        try {
            this.getFsm().execute(A_CLOSE);
        } catch (FsmException e) {
            throw new IOException("Transition to S_IDLE failed.", e);
        }
    }

    /**
     * A terminal line, or a response of the sentence being processed, completes a COMMAND or a
     * STEP; any other line goes to the FSM as it is.
     */
    @Override
    protected boolean handle(Connection<AprsPacket> connection, String tokens, boolean inbound, Object... params) throws FsmException {
        String sentence = this.processing;
        // Only inbound lines are tested, and only while a sentence is pending. The terminal test
        // runs first, so any terminal line completes the command even if the specific reply never
        // matched. For example, with processing "command.baud" in COMMAND, a line matching
        // command.baud.response fires DONE.
        if (inbound && (sentence != null)
            && (this.dialect.isTerminal(tokens) || this.dialect.isResponse(sentence + ".response", tokens))) {
            return super.handle(connection, this.getFsm().isState(S_STEP) ? A_CONTINUE : A_DONE, true, params);
        }
        return super.handle(connection, tokens, inbound, params);
    }

    /**
     * The params are the connection, then for EXECUTE and BATCH the sentence and its arguments.
     */
    private void process(final FsmEvent e) throws FsmException {
        Object[] params = e.getParams();
        // Whenever the machine is in OPEN, the pending sentence and the queue are reset, so the
        // next execute starts afresh.
        if (this.getFsm().isState(S_OPEN)) {
            synchronized (this) {
                this.processing = null;
                this.steps.clear();
            }
        } else if ((e.getType() == FsmEvent.CHANGED) && !this.getFsm().isState(S_IDLE)) {
            // The connection is read from params[0]; BATCH hands the same connection on with NEXT
            // or END below.
            Connection<AprsPacket> connection = (Connection<AprsPacket>)params[0];
            if (S_COMMAND.equals(e.getCurrentStateName())) {
                String sentence = (String)params[1];
                this.process(sentence, params);
                // Arguments after the sentence fill its placeholders; for example, params
                // (connection, "command.baud", 9600) send dialect.command("command.baud", 9600)
                // followed by the enter key.
                this.send(connection, this.dialect.command(sentence, Arrays.copyOfRange(params, 2, params.length)));
            } else if (S_BATCH.equals(e.getCurrentStateName())) {
                // The queue is filled only on arrival from OPEN; a return from STEP through
                // CONTINUE keeps the remaining steps.
                if (S_OPEN.equals(e.getPreviousStateName())) {
                    String sentence = (String)params[1];
                    this.process(sentence, params);
                    this.steps.addAll(Arrays.asList(this.dialect.batch(sentence, Arrays.copyOfRange(params, 2, params.length))));
                }
                // An empty queue ends the batch with END back to OPEN, and otherwise NEXT moves to
                // STEP. A two-command batch therefore runs BATCH, STEP, BATCH, STEP, BATCH, OPEN,
                // with a reply awaited after each STEP.
                this.getFsm().execute(this.steps.isEmpty() ? A_END : A_NEXT, connection);
            } else if (S_STEP.equals(e.getCurrentStateName())) {
                // poll removes the head command; the machine then stays in STEP until handle sees
                // a reply or a terminal line.
                this.send(connection, this.steps.poll());
            }
        }
    }

    private void send(final Connection<AprsPacket> connection, final String command) throws FsmException {
        try {
            // An IOException is rethrown as FsmException, so the failure travels back through the
            // FSM call chain with its cause.
            this.transmit(connection, command + this.dialect.getENTER(), true);
        } catch (IOException ex) {
            throw new FsmException("Failed to transmit [" + command + "]", ex);
        }
    }

    private void process(final String sentence, final Object... params) {
        // remembers the sentence unless one is already being processed
        synchronized (this) {
            if ((this.processing == null) || this.processing.isEmpty()) {
                this.processing = sentence;
            }
        }
    }
}
