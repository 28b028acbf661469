package org.jalmelia.io.tests.unit;

import java.io.IOException;
import java.util.Collections;

import org.jalmelia.fsm.Fsm;
import org.jalmelia.fsm.FsmAction;
import org.jalmelia.fsm.FsmException;
import org.jalmelia.fsm.FsmState;
import org.jalmelia.fsm.FsmTransition;
import org.jalmelia.io.Connection;
import org.jalmelia.io.DefaultPacket;
import org.jalmelia.io.fsm.FsmProtocol;
import org.jalmelia.io.fsm.FsmProtocolState;
import org.junit.Assert;
import org.junit.Test;

public class FsmProtocolTest {

	@Test
	public final void testHandle() throws IOException {

		EchoParser parser = new EchoParser();
		EchoConnection<DefaultPacket> cnn = new EchoConnection<DefaultPacket>();

		FsmState state = new FsmState("IDLE");
		Fsm fsm = new Fsm(state);
		
		// Transition from IDLE to READY when a # command is seen
		state = fsm.addTransitions(state, new FsmTransition(new FsmAction[]{}))
				.addActions(new FsmProtocolTestAction("#"))
				.setNextState(new FsmProtocolState("READY", true));
		
		// Transition from READY back to IDLE when a # command is seen
		state = fsm.addTransitions(state, new FsmTransition(new FsmAction[]{}))
		.addActions(new FsmProtocolTestAction("#"))
		.setNextState(fsm.getCurrentState());
		
		FsmProtocol<DefaultPacket, EchoParser> protocol
			= new FsmProtocol<DefaultPacket, EchoParser>((char) 0,
														 (char) 10,
														 1024,
														 parser,
														 fsm) {
			
			@Override
			protected boolean handle(Connection<DefaultPacket> connection, String tokens, boolean inbound, Object... params) throws FsmException {
				
				// Tokens starting with "#" go straight to the FSM as its input with an empty
				// parameter map. All other tokens take the default handling.
				if (tokens.startsWith("#")) {
					return getFsm().execute(tokens, Collections.emptyMap());
				}
				
				return super.handle(connection, tokens, inbound, params);
			}
		};
		
		// Current state should be IDLE and no actions performed
		Assert.assertEquals("Unexpected FsmTransition occured", "IDLE", protocol.getCurrentState());
		
		// Protocol should now have a packet: Hello
		Assert.assertEquals("Packet not parsed", 1L, protocol.receive(cnn, "Hello", false).size());
		
		// Current state should be IDLE and no actions performed
		Assert.assertEquals("Unexpected FsmTransition occured", "IDLE", protocol.getCurrentState());
		
		// Protocol should now have a packet: #
		Assert.assertEquals("FsmAction command not parsed", 1L, protocol.receive(cnn, "#", false).size());
		
		// Should switch to next state READY
		Assert.assertEquals("FsmTransition was not invoked", "READY", protocol.getCurrentState());
		
		// Protocol should now have a packet: Hello again
		Assert.assertEquals("Packet not parsed", 1L, protocol.receive(cnn, "Hello again", false).size());
		
		// Current state should be READY and no actions performed
		Assert.assertEquals("Unexpected FsmTransition occured", "READY", protocol.getCurrentState());
		
		// Protocol should now have a packet: #
		Assert.assertEquals("FsmAction command not parsed", 1L, protocol.receive(cnn, "#", false).size());
		
		// Should switch to next state IDLE
		Assert.assertEquals("FsmTransition was not invoked", "IDLE", protocol.getCurrentState());
	}

	/**
	 * Only logs its name, so the transition outcome is whatever the base FsmAction.execute
	 * returns.
	 */
	class FsmProtocolTestAction extends FsmAction {

		public FsmProtocolTestAction(String name) {
			super(name);
		}

		@Override
		public boolean execute(Object... params) throws FsmException {
			
			System.out.println("Action: " + name);
			return super.execute(params);
		}
	}
}
