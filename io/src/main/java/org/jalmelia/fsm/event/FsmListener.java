package org.jalmelia.fsm.event;

import java.util.EventListener;

import org.jalmelia.fsm.FsmException;

/**
 * Hears of the changes of state of an FSM. A listener that throws rolls the change back.
 */
public interface FsmListener extends EventListener {
	void onChanged(FsmEvent e) throws FsmException;
}
