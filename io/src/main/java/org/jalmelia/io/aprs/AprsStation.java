package org.jalmelia.io.aprs;

import com.vividsolutions.jts.geom.Point;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

/**
 * Station known by its callsign: its path, status and location, and its latest reports. A
 * negative limit or lifetime puts no bound on the reports kept.
 */
public class AprsStation {
	private final String callSign;
	private final int limit;
	private final long lifetime;
	private final List<AprsReport> reports = new ArrayList<AprsReport>();
	private String path;
	private String status;
	private Point location;
	private long updated = System.currentTimeMillis();

	public AprsStation(AprsReport aprs, int limit, long lifetime) {
		this(aprs.getSrcCall(), aprs.getPath(), aprs.getComment(), (aprs instanceof AprsPosition) ? ((AprsPosition) aprs).getPoint() : null, limit, lifetime);
		reports.add(aprs);
	}

	public AprsStation(String callSign, String path, String status, Point location, int limit, long lifetime) {
		this.callSign = callSign;
		this.path = path;
		this.status = status;
		this.location = location;
		this.limit = limit;
		this.lifetime = lifetime;
	}

	public String getStatus() {
		return status;
	}

	public Point getLocation() {
		return location;
	}

	/**
	 * Milliseconds since the station was created or last updated.
	 */
	public long getUpdateAge() {
		return System.currentTimeMillis() - updated;
	}

	/**
	 * True when a report with the same payload is kept.
	 */
	public boolean contains(AprsReport aprs) {
		for (AprsReport it : reports) {
			if (it.getPayload().equals(aprs.getPayload())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Keeps the report, the oldest dropped beyond the limit, and takes its path, status and point.
	 * @return true when location, status or path changed.
	 */
	public boolean update(AprsReport aprs) {
		reports.add(aprs);
		if (limit >= 0 && reports.size() > limit) {
			reports.remove(0);
		}
		updated = System.currentTimeMillis();
		String s = (aprs instanceof AprsStatus) ? ((AprsStatus) aprs).getStatus() : aprs.getComment();
		Point p = (aprs instanceof AprsPosition) ? ((AprsPosition) aprs).getPoint() : location;
		boolean isChanged = !Objects.equals(path, aprs.getPath()) || !Objects.equals(status, s)
				|| (p == null ? location != null : location == null || !p.equalsExact(location));
		path = aprs.getPath();
		status = s;
		location = p;
		return isChanged;
	}

	/**
	 * Drops the reports older than the lifetime.
	 */
	public void purge() {
		if (lifetime < 0) {
			return;
		}
		long oldest = System.currentTimeMillis() - lifetime;
		for (Iterator<AprsReport> it = reports.iterator(); it.hasNext();) {
			if (it.next().getTime().getTime() < oldest) {
				it.remove();
			}
		}
	}

	/**
	 * The callsign comes last, so AprsDigi's "*" follows it as in the path notation.
	 */
	@Override
	public String toString() {
		StringBuffer s = new StringBuffer("Path: ");
		s.append(path);
		s.append('\n');
		s.append("Status: ");
		s.append(status);
		s.append('\n');
		s.append("Location: ");
		s.append(location);
		s.append('\n');
		s.append("Reports: ");
		s.append(reports.size());
		s.append('\n');
		s.append("Call Sign: ");
		s.append(callSign);
		return s.toString();
	}
}
