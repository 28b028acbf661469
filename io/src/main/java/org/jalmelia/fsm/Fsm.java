package org.jalmelia.fsm;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jalmelia.fsm.event.FsmEvent;
import org.jalmelia.fsm.event.FsmListener;

/**
 * A finite state machine driven by commands. Listeners hear of each change of state.
 */
public class Fsm {
	private final Map<FsmState,List<FsmTransition>> transitions = new LinkedHashMap<>();
	private final List<FsmListener> listeners = new ArrayList<>();
	private FsmState current;
	private List<Object[]> queue;

	public Fsm(FsmState initial) {
		this.current = initial;
		register(initial);
	}

	public FsmState getCurrentState() {
		return current;
	}

	public boolean isState(String name) {
		return current.getName().equals(name);
	}

	/**
	 * @return the first registered state of that name, or null
	 */
	public FsmState getState(String name) {
		for (FsmState it : transitions.keySet()) {
			if (it.getName().equals(name)) {
				return it;
			}
		}
		return null;
	}

	public Set<FsmState> getStates() {
		return new LinkedHashSet<>(transitions.keySet());
	}

	/**
	 * @return the last transition added
	 */
	public FsmTransition addTransitions(FsmState from, FsmTransition... transitions) {
		register(from);
		FsmTransition last = null;
		for (FsmTransition it : transitions) {
			it.setFsm(this);
			if (it.getNextState() != null) {
				register(it.getNextState());
			}
			this.transitions.get(from).add(it);
			last = it;
		}
		return last;
	}

	public boolean addListener(FsmListener listener) {
		return listeners.add(listener);
	}

	public boolean removeListener(FsmListener listener) {
		return listeners.remove(listener);
	}

	/**
	 * Takes the first transition of the current state with an action matching the command. A
	 * listener that throws puts the previous state back; listeners then hear of the rollback.
	 * A command executed while listeners are told of a change is queued and carried out, in order,
	 * once every listener has heard that change; a rollback drops the queue. Another thread waits
	 * until the change under way and its queue are done.
	 * 
	 * @return TRUE if the state changed; FALSE for a queued command
	 */
	public synchronized boolean execute(String command, Object... params) throws FsmException {
		if (queue != null) {
			queue.add(new Object[] { command, params });
			return false;
		}
		queue = new ArrayList<>();
		try {
			boolean changed = change(command, params);
			for (int i = 0; i < queue.size(); i++) {
				change((String) queue.get(i)[0], (Object[]) queue.get(i)[1]);
			}
			return changed;
		} finally {
			queue = null;
		}
	}

	private boolean change(String command, Object... params) throws FsmException {
		for (FsmTransition it : transitions.get(current)) {
			FsmAction action = it.match(command);
			if (action != null) {
				if (!action.execute(params)) {
					return false;
				}
				FsmState previous = current;
				current = it.getNextState();
				try {
					fire(new FsmEvent(this, FsmEvent.CHANGED, action.getLabel(), previous, current, params));
				} catch (FsmException | RuntimeException e) {
					FsmState failed = current;
					current = previous;
					try {
						fire(new FsmEvent(this, FsmEvent.ROLLBACK, null, failed, current, params));
					} catch (FsmException | RuntimeException suppressed) {
						e.addSuppressed(suppressed);
					}
					throw e;
				}
				return true;
			}
		}
		return false;
	}

	void register(FsmState state) {
		transitions.putIfAbsent(state, new ArrayList<FsmTransition>());
	}

	private void fire(FsmEvent e) throws FsmException {
		for (FsmListener it : listeners.toArray(new FsmListener[0])) {
			it.onChanged(e);
		}
	}
}
