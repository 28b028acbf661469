/*
 * Carries one notice that Fsm sends its listeners: CHANGED with the matched action's label, the
 * state left and the state entered, or ROLLBACK with a null label, the state whose listeners
 * failed as previous and the restored state as current.
 */
package org.jalmelia.fsm.event;

import java.util.EventObject;

import org.jalmelia.fsm.FsmState;

/**
 * A change of state of an FSM, or the rollback of one.
 */
public class FsmEvent extends EventObject {
	private static final long serialVersionUID = 1L;

	public static final int CHANGED = 1;

	public static final int ROLLBACK = 3;

	private final int type;
	private final String actionLabel;
	private final FsmState previous;
	private final FsmState current;
	private final Object[] params;

	public FsmEvent(Object source, int type, String actionLabel, FsmState previous, FsmState current, Object... params) {
		super(source);
		this.type = type;
		this.actionLabel = actionLabel;
		this.previous = previous;
		this.current = current;
		this.params = params;
	}

	public int getType() {
		return type;
	}

	public String getActionLabel() {
		return actionLabel;
	}

	public FsmState getCurrentState() {
		return current;
	}

	public String getCurrentStateName() {
		return current.getName();
	}

	public String getPreviousStateName() {
		return previous.getName();
	}

	/**
	 * Returns the params array passed to the constructor itself, so changes to it reach other
	 * listeners of the same event.
	 */
	public Object[] getParams() {
		return params;
	}
}
