/*
 * Item report: a position report of type T_ITEM that adds a name and a kill flag. Both
 * constructors leave these null and false, and only the protected setters fill them.
 */
package org.jalmelia.io.aprs;

public class AprsItem extends AprsPosition {
    private String  name;
    private boolean isKill;

    public AprsItem(String payload) {
        super(AprsReportType.T_ITEM, payload);
    }

    public AprsItem(AprsReport report) {
        super(AprsReportType.T_ITEM, report);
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
