package org.jalmelia.io.aprs;

/**
 * APRS report: the header (source, destination, path), the symbol, an extension and whether the
 * time is an estimate (the packet carried no timestamp).
 */
public class AprsReport extends AprsPacket {
    protected String        srcCall;
    protected String        dstCall;
    protected String        path;
    protected AprsSymbol    symbol;
    protected AprsExtension extension;
    protected boolean       isTimeEstimate = true;

    public AprsReport(String payload) {
        this(AprsReportType.T_UNKNOWN, payload);
    }

    /**
     * The time is now, as an estimate, until a timestamp of the packet sets it.
     */
    public AprsReport(AprsReportType type, String payload) {
        super(type, payload, AprsReportType.T_UNKNOWN.equals(type));
    }

    /**
     * Copies header, symbol, extension, time and its estimate flag.
     */
    public AprsReport(AprsReportType type, AprsReport report) {
        super(type, AprsReportType.T_UNKNOWN.equals(type), report);
        this.srcCall        = report.srcCall;
        this.dstCall        = report.dstCall;
        this.path           = report.path;
        this.symbol         = report.symbol;
        this.extension      = report.extension;
        this.isTimeEstimate = report.isTimeEstimate;
    }

    /**
     * A report without a source callsign (no header) names no station, so it is not cached.
     */
    public boolean isComplete() {
        return super.isComplete() && srcCall != null;
    }

    @Override
    public AprsReportType getType() {
        return (AprsReportType) super.getType();
    }

    public String getSrcCall() {
        return srcCall;
    }

    public String getDstCall() {
        return dstCall;
    }

    public String getPath() {
        return path;
    }

    public AprsSymbol getSymbol() {
        return symbol;
    }

    public char getSymbolCode() {
        return symbol != null ? symbol.getCode() : 0;
    }

    public AprsExtension getExtension() {
        return extension;
    }

    public boolean isTimeEstimate() {
        return isTimeEstimate;
    }

    public String toString() {
        StringBuffer s = new StringBuffer(super.toString());
        s.append('\n');
        s.append("Source: ");
        s.append(getSrcCall());
        s.append('\n');
        s.append("Destination: ");
        s.append(getDstCall());
        s.append('\n');
        s.append("Path: ");
        s.append(getPath());
        s.append('\n');
        s.append("Symbol: ");
        s.append(getSymbol());
        s.append('\n');
        s.append("Time Estimate? ");
        s.append(isTimeEstimate());
        if (extension != null) {
            s.append('\n');
            s.append(extension);
        }
        return s.toString();
    }

    protected void setSrcCall(String srcCall) {
        this.srcCall = srcCall;
    }

    protected void setDstCall(String dstCall) {
        this.dstCall = dstCall;
    }

    protected void setPath(String path) {
        this.path = path;
    }

    protected void setSymbol(int table, char code, char overlay) {
        this.symbol = new AprsSymbol(table, code, overlay);
    }

    protected void setExtension(AprsExtension extension) {
        this.extension = extension;
    }

    protected void setTime(Long time, boolean isEstimate) {
        super.setTime(time);
        this.isTimeEstimate = isEstimate;
    }
}
