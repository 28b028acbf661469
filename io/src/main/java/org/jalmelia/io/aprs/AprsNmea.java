/*
 * Position report carrying an NMEA sentence identifier. Copying from another AprsNmea takes its
 * name and marks the copy as NMEA; from any other report the name stays null.
 */
package org.jalmelia.io.aprs;

public class AprsNmea extends AprsPosition {
	/*
	 * NMEA sentence identifier
	 */
	private String name;

    protected AprsNmea(String payload) {
        super(payload);
    }

    protected AprsNmea(AprsReport aprs) {
        super(aprs);
        if (aprs instanceof AprsNmea) {
        	this.name = ((AprsNmea) aprs).name;
        	this.isNMEA = true;
        }
    }
    
    public String getName() {
    	return name;
    }

    public String toString() {
        StringBuffer s = new StringBuffer(super.toString());
        s.append('\n');
        s.append("NMEA Sentence: ");
        s.append(name);
        return s.toString();
    }

    protected void setName(String name) {
        this.name = name;
    }
}
