package org.jalmelia.fsm;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A transition to a next state, taken by any of its actions.
 */
public class FsmTransition {
	private final List<FsmAction> actions = new ArrayList<>();
	private FsmState next;
	private Fsm fsm;

	public FsmTransition(FsmAction... actions) {
		this(null, actions);
	}

	public FsmTransition(FsmState next, FsmAction... actions) {
		this.next = next;
		this.actions.addAll(Arrays.asList(actions));
	}

	public FsmTransition addActions(FsmAction... actions) {
		this.actions.addAll(Arrays.asList(actions));
		return this;
	}

	/**
	 * Sets the next state and registers it with the FSM the transition belongs to.
	 * 
	 * @return the next state
	 */
	public FsmState setNextState(FsmState next) {
		this.next = next;
		if (fsm != null) {
			fsm.register(next);
		}
		return next;
	}

	public FsmState getNextState() {
		return next;
	}

	/**
	 * @return the first action matching the command, or null
	 */
	FsmAction match(String command) {
		for (FsmAction it : actions) {
			if (it.matches(command)) {
				return it;
			}
		}
		return null;
	}

	void setFsm(Fsm fsm) {
		this.fsm = fsm;
	}
}
