package org.jalmelia.fsm;

/**
 * A named state of an FSM.
 */
public class FsmState {
	private final String name;

	public FsmState(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/**
	 * Adds transitions from this state to the FSM.
	 * 
	 * @return the last transition added
	 */
	public FsmTransition addTransitions(Fsm fsm, FsmTransition... transitions) {
		return fsm.addTransitions(this, transitions);
	}

	@Override
	public String toString() {
		return name;
	}
}
