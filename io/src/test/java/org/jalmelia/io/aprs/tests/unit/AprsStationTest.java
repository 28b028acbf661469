/*
 * Feeds position packets through AprsParser into an AprsCache and checks the AprsEvent types a
 * listener collects. It also covers eviction by age and by size, and how AprsDigi.toList places
 * the callsigns of a path. The parser helper attaches the collecting listener, so events holds
 * event types in firing order, whichever cache the parser uses. Passing null leaves the cache to
 * the parser, and the test reads it back with getCache.
 */
package org.jalmelia.io.aprs.tests.unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.jalmelia.io.ParseException;
import org.jalmelia.io.aprs.AprsCache;
import org.jalmelia.io.aprs.AprsDigi;
import org.jalmelia.io.aprs.AprsParser;
import org.jalmelia.io.aprs.AprsReport;
import org.jalmelia.io.aprs.AprsVicinityPlot;
import org.jalmelia.io.aprs.event.AprsCacheListener;
import org.jalmelia.io.aprs.event.AprsEvent;
import org.junit.Test;

import com.vividsolutions.jts.geom.Point;

/**
 * The station cache as the parser feeds it.
 */
public class AprsStationTest {
	private static final String HERE = "N0CALL>APRS,WIDE1-1:!4930.00N/07245.00W>Test";
	/**
	 * THERE lies one minute of latitude north of HERE: 49 + 31/60 = 49.5167.
	 */
	private static final String THERE = "N0CALL>APRS,WIDE1-1:!4931.00N/07245.00W>Test";

	private final List<Integer> events = new ArrayList<Integer>();

	private AprsParser parser(AprsCache cache) {
		AprsParser parser = new AprsParser(cache);
		parser.addListener(new AprsCacheListener() {
			@Override
			public void onAprsCacheChange(AprsEvent e) {
				events.add(e.getType());
			}
		});
		return parser;
	}

	@Test
	public void positionReportsDetectAndModifyStation() throws ParseException {
		AprsParser parser = parser(null);
		parser.parse(HERE);
		assertEquals(List.of(AprsEvent.DETECTED), events);
		parser.parse(THERE);
		assertEquals(List.of(AprsEvent.DETECTED, AprsEvent.MODIFIED), events);
		// A third identical report brings no new event, so an unchanged position does not count as
		// a modification. The cache still holds this report.
		AprsReport again = parser.parse(THERE).get(0);
		assertEquals(List.of(AprsEvent.DETECTED, AprsEvent.MODIFIED), events);
		assertTrue(parser.getCache().contains(again));
		assertEquals(49.5167, parser.getCache().get("N0CALL").getLocation().getY(), 0.0001);
	}

	@Test
	public void stationOlderThanLifetimeIsDisposed() throws Exception {
		// The cache gets 50 as its second argument, and the test sleeps 100 ms before purge. After
		// that, the station is expected to be old enough to be disposed of.
		AprsCache cache = new AprsCache(10, 50, new AprsVicinityPlot());
		parser(cache).parse(HERE);
		Thread.sleep(100);
		cache.purge(false);
		assertEquals(List.of(AprsEvent.DETECTED, AprsEvent.DISPOSED), events);
		assertFalse(cache.contains("N0CALL"));
	}

	@Test
	public void fullCacheDropsTheLeastRecentlyUsedStation() throws ParseException {
		AprsCache cache = new AprsCache(2, 60000, new AprsVicinityPlot());
		AprsParser parser = parser(cache);
		parser.parse(HERE);
		parser.parse(HERE.replace("N0CALL", "N1CALL"));
		// THERE refreshes N0CALL after N1CALL arrived. So when N2CALL overfills the two-station
		// cache, N1CALL is the least recently used and is the one dropped.
		parser.parse(THERE);
		parser.parse(HERE.replace("N0CALL", "N2CALL"));
		assertTrue(cache.contains("N0CALL"));
		assertFalse(cache.contains("N1CALL"));
	}

	@Test
	public void pathBecomesCachedLookedUpAndUnknownDigis() throws ParseException {
		AprsParser parser = parser(null);
		parser.parse(HERE);
		// The three callsigns are each expected to be placed differently. N0CALL comes from the
		// cache, DL1ABC by callsign lookup inside a box around Germany, and Q0QQ at one of the
		// unknown coordinates.
		List<AprsDigi> digis = AprsDigi.toList("N0CALL,DL1ABC*,Q0QQ", parser.getCache(), new AprsVicinityPlot());
		assertEquals(3, digis.size());

		AprsDigi cached = digis.get(0);
		assertTrue(cached.getLocation().equalsExact(parser.getCache().get("N0CALL").getLocation()));
		// A position taken from the cache is not marked used, while a looked-up one is.
		assertFalse(cached.isUsed());

		AprsDigi germany = digis.get(1);
		Point p = germany.getLocation();
		assertTrue(p.toString(), p.getY() > 47 && p.getY() < 55 && p.getX() > 6 && p.getX() < 15);
		assertEquals("Unknown POSIT by callsign lookup", germany.getStatus());
		assertTrue(germany.isUsed());

		AprsDigi unknown = digis.get(2);
		assertTrue(AprsVicinityPlot.UNKNOWNS.contains(unknown.getLocation().getCoordinate()));
		assertEquals("Random POSIT within box of unknowns", unknown.getStatus());
		assertFalse(unknown.isUsed());
	}
}
