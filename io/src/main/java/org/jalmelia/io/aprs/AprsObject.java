/*
 * Object report, built like AprsItem but typed T_OBJECT: a position with a name and a kill flag
 * that both constructors leave null and false until the protected setters fill them.
 */
package org.jalmelia.io.aprs;

public class AprsObject extends AprsPosition {
	private String  name;
	private boolean isKill;

	public AprsObject(String payload) {
		super(AprsReportType.T_OBJECT, payload);
	}

	public AprsObject(AprsReport report) {
		super(AprsReportType.T_OBJECT, report);
	}

	public String getName() {
		return name;
	}

	public boolean isKill() {
		return isKill;
	}

	public String toString() {
		StringBuffer s = new StringBuffer(super.toString());
		s.append('\n');
		s.append("Name: ");
		s.append(getName());
		s.append('\n');
		s.append("KILL? ");
		s.append(isKill());
		return s.toString();
	}

	protected void setName(String name) {
		this.name = name;
	}

	protected void setKill(boolean isKill) {
		this.isKill = isKill;
	}
}
