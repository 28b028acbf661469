/*
 * Course and speed extension that can also hold four direction-finding values (bearing, number,
 * range and quality), filled through protected setters. isDFR is true only when all four are set,
 * and toString prints just the type, course and speed.
 */
package org.jalmelia.io.aprs;

/**
 * Course and speed, with optional direction finding data.
 */
public class AprsDirection extends AprsExtension {
    /**
     * Boxed types let null mean not reported; the no-argument constructor leaves all six fields
     * null.
     */
    private Double course;
    private Double speed;
    private Double bearing;
    private Byte   number;
    private Byte   range;
    private Byte   quality;

    public AprsDirection() {
        super(AprsExtensionType.T_DIRECTION);
    }
    /**
     * The primitive arguments are boxed, so both values are non-null after this constructor.
     */
    public AprsDirection(double course, double speed) {
        super(AprsExtensionType.T_DIRECTION);
        setSpeed(speed);
        setCourse(course);
    }
    
    /**
     * Copies only course and speed from another AprsDirection, leaving the direction-finding
     * fields null. Any other extension gives an empty direction.
     */
    public AprsDirection(AprsExtension extension) {
        super(AprsExtensionType.T_DIRECTION);
        if (extension instanceof AprsDirection) {
            AprsDirection d = (AprsDirection) extension;
            this.course     = d.course;
            this.speed      = d.speed;
        }
    }

    public Double getCourse() {
        return course;
    }
    
    public Double getSpeed() {
        return speed;
    }
    
    public boolean isDFR() {
        return (bearing != null && number != null && range != null && quality != null);
    }

    public Double getBearing() {
        return bearing;
    }

    public Byte getNumber() {
        return number;
    }

    public Byte getRange() {
        return range;
    }

    public Byte getQuality() {
        return quality;
    }
    
    public String toString() {
        StringBuffer s = new StringBuffer(super.toString());
        s.append('\n');
        s.append("Course: ");
        s.append(getCourse());
        s.append('\n');
        s.append("Speed: ");
        s.append(getSpeed());
        return s.toString();
    }

    protected void setCourse(Double course) {
        this.course = course;
    }
    protected void setSpeed(Double speed) {
        this.speed = speed;
    }

    protected void setBearing(Double bearing) {
        this.bearing = bearing;
    }

    protected void setNumber(Byte number) {
        this.number = number;
    }

    protected void setRange(Byte range) {
        this.range = range;
    }

    protected void setQuality(Byte quality) {
        this.quality = quality;
    }
}
