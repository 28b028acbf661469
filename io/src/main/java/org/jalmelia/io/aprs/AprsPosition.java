/*
 * Position report holding a JTS point, an optional altitude, an estimate flag, NMEA and Mic-E
 * flags, and a Mic-E message code. A report counts as complete only once a point is set, so the
 * parser caches it only then. The copy constructor takes geometry, altitude and flags from another
 * position, but not the message code.
 */
package org.jalmelia.io.aprs;

import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.Point;

public class AprsPosition extends AprsReport {
    /**
     * Indexed by msgCode from 0 to 15. The default 8 maps to the empty string, and a code outside
     * that range makes getMsg throw ArrayIndexOutOfBoundsException.
     */
    private static final String[] MSGS = {
        "EMERGENCY", "Priority", "Special", "Committed", 
        "Returning", "In Service", "En Route", "Off Duty", 
        "", "Custom 6", "Custom 5", "Custom 4", "Custom 3", "Custom 2", "Custom 1", "Custom 0"
    };
    
    protected Point   point;
    protected boolean isPointEstimate;
    protected Double  altitude;
    protected boolean isMICe  = false;
    protected boolean isNMEA  = false;
    protected int     msgCode = 8;

    protected AprsPosition(String payload) {
        super(AprsReportType.T_POSITION, payload);
    }
    protected AprsPosition(AprsReportType type, String payload) {
        super(type, payload);
    }
    protected AprsPosition(AprsReport report) {
        this(AprsReportType.T_POSITION, report);
    }
    protected AprsPosition(AprsReportType type, AprsReport report) {
        super(type, report);
        if (report instanceof AprsPosition) {
            AprsPosition p = (AprsPosition) report;
            // The point is cloned so the copy owns its geometry; the source must already have a
            // point.
            this.point           = (Point) p.point.clone();
            this.altitude        = p.altitude;
            this.isPointEstimate = p.isPointEstimate;
            this.isNMEA          = p.isNMEA;
            this.isMICe          = p.isMICe;
        }
    }

    /**
     * Adds the point requirement to whatever completeness AprsReport demands.
     */
    public boolean isComplete() {
        return super.isComplete() && point != null;
    }

    public Point getPoint() {
        return point;
    }

    public boolean isPointEstimate() {
        return isPointEstimate;
    }

    public Double getAltitude() {
        return altitude;
    }

    public boolean isNMEA() {
        return isNMEA;
    }

    public boolean isMICe() {
        return isMICe;
    }

    public String getMsg() {
        return MSGS[msgCode];
    }
    
    public String toString() {
        StringBuffer s = new StringBuffer(super.toString());
        s.append('\n');
        s.append("NMEA? ");
        s.append(isNMEA());
        s.append('\n');
        s.append("MIC-e? ");
        s.append(isMICe());
        if (isMICe()) {
            s.append(": ");
            s.append(getMsg());
        }
        s.append('\n');
        s.append("Position: ");
        s.append(point);
        if (isPointEstimate()) {
            s.append(" (estimated)");
        }
        s.append('\n');
        s.append("Altitude: ");
        s.append(altitude);
        return s.toString();
    }

    protected void setPoint(Point position, boolean isEstimate) {
        this.point = position;
        this.isPointEstimate = isEstimate;
    }

    /**
     * JTS Coordinate takes x then y, so longitude comes first. This overload leaves
     * isPointEstimate as it was.
     */
    protected void setPoint(double lon, double lat) {
        final GeometryFactory gf = new GeometryFactory();
        // TODO: Verify SRID
        this.point = gf.createPoint(new Coordinate(lon, lat));
    }
    protected void setPoint(double lon, double lat, double alt) {
        // The primitive altitude is boxed, so it is never null after this call.
        setPoint(lon, lat);
        setAltitude(alt);
    }
    
    protected void setAltitude(Double altitude) {
        this.altitude = altitude;
    }

    protected void setNMEA(boolean isNMEA) {
        this.isNMEA = isNMEA;
    }
    
    protected void setMICe(boolean isMICe) {
        this.isMICe = isMICe;
    }

    protected void setMsgCode(int msgCode) {
        this.msgCode = msgCode;
    }
}
