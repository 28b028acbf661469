/*
 * Exercises the finite-state machine through its public calls. Each test builds transitions
 * starting from IDLE, drives Fsm.execute with a command and checks three things: the boolean
 * result, the state reached and the FsmEvent objects that the setUp listener collects. Because
 * that listener is registered first, index 0 of events is always the first change the machine
 * reports. Tests that add further listeners read their results in the order those listeners hear
 * changes.
 */
package org.jalmelia.fsm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Pattern;

import org.jalmelia.fsm.event.FsmEvent;
import org.jalmelia.fsm.event.FsmListener;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class FsmTest {

	private FsmState idle, open, closed;
	private Fsm fsm;
	/**
	 * JUnit 4 makes a new instance of the class for each test method, so each test starts with an
	 * empty list. The last test also clears the list itself, to drop the events of its own setup
	 * moves.
	 */
	private final List<FsmEvent> events = new ArrayList<>();

	@Before
	public void setUp() {
		idle = new FsmState("IDLE");
		open = new FsmState("OPEN");
		closed = new FsmState("CLOSED");
		// The machine starts in IDLE, so every test adds its first transitions to idle.
		fsm = new Fsm(idle);
		fsm.addListener(new FsmListener() {
			@Override
			public void onChanged(FsmEvent e) {
				events.add(e);
			}
		});
	}

	@Test
	public void testFirstMatchingTransitionWins() throws FsmException {
		// Both transitions accept GO, and the test expects the first one listed to be taken. The
		// second one's target state is still expected to appear in getStates.
		idle.addTransitions(fsm,
				new FsmTransition(open, new FsmAction("GO")),
				new FsmTransition(closed, new FsmAction("GO")));

		// The argument after the command reaches the listener as the event's first parameter.
		Assert.assertTrue(fsm.execute("GO", "param"));
		Assert.assertTrue(fsm.isState("OPEN"));
		Assert.assertEquals("IDLE", events.get(0).getPreviousStateName());
		Assert.assertEquals("param", events.get(0).getParams()[0]);
		Assert.assertTrue(fsm.getStates().contains(closed));
	}

	@Test
	public void testNoMatchOrRefusedActionChangesNothing() throws FsmException {
		// This action matches GO but its execute returns false, which is expected to refuse the
		// transition.
		idle.addTransitions(fsm, new FsmTransition(open, new FsmAction("GO") {
			@Override
			public boolean execute(Object... params) {
				return false;
			}
		}));

		// STOP matches no transition and GO is refused. Both calls return false, the state stays
		// idle and no event is fired.
		Assert.assertFalse(fsm.execute("STOP"));
		Assert.assertFalse(fsm.execute("GO"));
		Assert.assertSame(idle, fsm.getCurrentState());
		Assert.assertTrue(events.isEmpty());
	}

	@Test
	public void testMatcherActionMatchesWholeAndLabelsEvent() throws FsmException {
		// The transition is built without a target state. The value returned by addTransitions is
		// then given OPEN as its next state.
		idle.addTransitions(fsm, new FsmTransition(new FsmMatcherAction("A_HASH", "HASH", Pattern.compile("#.*"))))
				.setNextState(open);

		// The command x# contains text the pattern could find, yet it fails. This shows the
		// pattern must match the whole command, not a substring of it.
		Assert.assertFalse(fsm.execute("x#"));
		Assert.assertTrue(fsm.execute("# banner"));
		Assert.assertSame(open, fsm.getState("OPEN"));
		// The event's label is the matcher's second constructor argument, HASH, not the action
		// name A_HASH.
		Assert.assertEquals("HASH", events.get(0).getActionLabel());
	}

	@Test
	public void testCommandFromListenerRunsAfterEveryListenerHeardTheChange() throws FsmException {
		idle.addTransitions(fsm, new FsmTransition(open, new FsmAction("GO")));
		open.addTransitions(fsm, new FsmTransition(closed, new FsmAction("NEXT")));
		// This listener runs NEXT from inside onChanged as soon as the machine is in OPEN.
		fsm.addListener(new FsmListener() {
			@Override
			public void onChanged(FsmEvent e) throws FsmException {
				if (fsm.isState("OPEN")) {
					fsm.execute("NEXT");
				}
			}
		});
		// This listener is registered after the one that runs NEXT. The expected order, IDLE =>
		// OPEN before OPEN => CLOSED, shows the nested NEXT is reported only after every listener
		// has heard the first change.
		final List<String> heard = new ArrayList<>();
		fsm.addListener(new FsmListener() {
			@Override
			public void onChanged(FsmEvent e) {
				heard.add(e.getPreviousStateName() + " => " + e.getCurrentStateName());
			}
		});

		Assert.assertTrue(fsm.execute("GO"));
		Assert.assertEquals(Arrays.asList("IDLE => OPEN", "OPEN => CLOSED"), heard);
	}

	@Test
	public void testListenerThrowsRollsBackAndListenerMayExecute() throws FsmException {
		idle.addTransitions(fsm, new FsmTransition(open, new FsmAction("GO")));
		open.addTransitions(fsm, new FsmTransition(closed, new FsmAction("NEXT")));
		closed.addTransitions(fsm, new FsmTransition(idle, new FsmAction("FAIL")));
		// Reaching OPEN makes this listener run NEXT, so GO ends in CLOSED. Reaching IDLE makes it
		// throw instead.
		fsm.addListener(new FsmListener() {
			@Override
			public void onChanged(FsmEvent e) throws FsmException {
				if (e.getType() == FsmEvent.CHANGED && fsm.isState("OPEN")) {
					fsm.execute("NEXT");
				} else if (e.getType() == FsmEvent.CHANGED && fsm.isState("IDLE")) {
					throw new FsmException("refused");
				}
			}
		});

		Assert.assertTrue(fsm.execute("GO"));
		Assert.assertTrue(fsm.isState("CLOSED"));

		// Drops the events of the GO and NEXT moves, so the indices below count only what FAIL
		// causes.
		events.clear();
		try {
			// FAIL moves the machine to IDLE, and the listener's exception is expected to come out
			// of execute.
			fsm.execute("FAIL");
			Assert.fail("listener exception expected");
		} catch (FsmException expected) {
		}
		Assert.assertTrue(fsm.isState("CLOSED"));
		// The ROLLBACK is expected second, after the change event that the setUp listener records
		// for FAIL. It names CLOSED as the current state again.
		Assert.assertEquals(FsmEvent.ROLLBACK, events.get(1).getType());
		Assert.assertEquals("CLOSED", events.get(1).getCurrentStateName());
	}
}
