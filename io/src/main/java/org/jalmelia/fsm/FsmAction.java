package org.jalmelia.fsm;

/**
 * An action that matches the command equal to its name.
 */
public class FsmAction {
	protected final String name;

	public FsmAction(String name) {
		this.name = name;
	}

	/**
	 * Runs when the action's transition is taken.
	 * 
	 * @return FALSE to refuse the transition
	 */
	public boolean execute(Object... params) throws FsmException {
		return true;
	}

	public boolean matches(String command) {
		return name.equals(command);
	}

	public String getLabel() {
		return name;
	}
}
