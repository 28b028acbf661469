package org.jalmelia.fsm;

/**
 * Raised by actions and listeners of an FSM.
 */
public class FsmException extends Exception {
	private static final long serialVersionUID = 1L;

	public FsmException(String message) {
		super(message);
	}

	public FsmException(String message, Throwable cause) {
		super(message, cause);
	}
}
