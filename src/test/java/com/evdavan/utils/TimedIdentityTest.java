/*
 * Checks that TimedIdentity packs a time and a sequence number into one long id and reads the time
 * back, and that an id is assigned on first read.
 */
package com.evdavan.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.text.SimpleDateFormat;

import org.junit.Test;

public class TimedIdentityTest {
	/**
	 * An empty subclass gives the test an instance to work with.
	 */
	static class Stamp extends TimedIdentity {
	}

	@Test
	public void keepsTheTimeInTheId() throws Exception {
		long time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse("2005-06-07 08:09:10.123").getTime();
		Stamp stamp = new Stamp();
		stamp.setId(time, 42);
		// The time becomes the digits 050607080910123 (two-digit year through milliseconds), times
		// 10000, plus 42. So the sequence gets four decimal places.
		assertEquals(Long.valueOf(50607080910123L * 10000 + 42), stamp.getId());
		assertEquals(time, stamp.getTime().getTime());
		// The string form drops the milliseconds.
		assertEquals("2005-06-07 08:09:10", stamp.getTimeString());
		assertEquals(stamp.getTime(), stamp.getGatherTime());
		assertEquals(TimedIdentity.makeId(stamp.getTime(), 42), stamp.getId().longValue());
	}

	@Test
	public void assignsDistinctIdsOnFirstRead() {
		Stamp first = new Stamp();
		Stamp second = new Stamp();
		assertNotNull(first.getId());
		// Repeated reads give the same id, so it is assigned once and then kept.
		assertEquals(first.getId(), first.getId());
		assertFalse(first.getId().equals(second.getId()));
	}
}
