/*
 * A T_STATUS copy of a report whose status text stays null until setStatus; AprsStation takes this
 * text instead of the comment.
 */
package org.jalmelia.io.aprs;

public class AprsStatus extends AprsReport {
    private String status;

    public AprsStatus(AprsReport report) {
        super(AprsReportType.T_STATUS, report);
    }

    public String getStatus() {
        return status;
    }

    public String toString() {
        StringBuffer s = new StringBuffer(super.toString());
        s.append('\n');
        s.append("Status: ");
        s.append(getStatus());
        return s.toString();
    }

    protected void setStatus(String status) {
        this.status = status;
    }
}
