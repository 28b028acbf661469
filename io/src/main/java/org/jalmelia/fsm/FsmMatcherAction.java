package org.jalmelia.fsm;

import java.util.regex.Pattern;

/**
 * An action that matches each command that its pattern matches whole.
 */
public class FsmMatcherAction extends FsmAction {
	private final String label;
	private final Pattern pattern;

	public FsmMatcherAction(String name, String label, Pattern pattern) {
		super(name);
		this.label = label;
		this.pattern = pattern;
	}

	@Override
	public boolean matches(String command) {
		return pattern.matcher(command).matches();
	}

	@Override
	public String getLabel() {
		return label;
	}
}
