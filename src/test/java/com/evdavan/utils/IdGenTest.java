/*
 * Pins IdGen.getId's format: the prefix, then ten characters fixed by the calendar, then a
 * nine-digit zero-padded counter. Also checks that the counter keeps ids distinct across threads.
 */
package com.evdavan.utils;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.Test;

public class IdGenTest {
	private static Calendar calendar(int year, int month, int day, int hour, int minute, int second, int millisecond) {
		// This constructor takes no milliseconds, so they are set afterwards; months count from
		// zero, hence Calendar.MARCH.
		Calendar calendar = new GregorianCalendar(year, month, day, hour, minute, second);
		calendar.set(Calendar.MILLISECOND, millisecond);
		return calendar;
	}

	@Test
	public void encodesTheTimeInLettersAndCounts() {
		String id = IdGen.getId("a", calendar(2011, Calendar.MARCH, 31, 23, 45, 59, 27));
		// One prefix character, ten time characters and nine counter digits make 20.
		assertEquals(1 + 10 + 9, id.length());
		assertEquals("aakcExtbhcb", id.substring(0, 11));
		int counter = Integer.parseInt(id.substring(11));
		// The counter is shared across prefixes and times, so if the first call got 5 this one
		// gets 000000006. No other getId call may run in between.
		String next = IdGen.getId("pre", calendar(2028, Calendar.JANUARY, 27, 0, 0, 0, 0));
		assertEquals("prebbaAaaaaaa", next.substring(0, 13));
		assertEquals(String.format("%09d", counter + 1), next.substring(13));
	}

	@Test
	public void givesConcurrentCallersDistinctIds() throws Exception {
		final Set<String> ids = ConcurrentHashMap.newKeySet();
		Thread[] threads = new Thread[8];
		for (int i = 0; i < threads.length; i++) {
			threads[i] = new Thread() {
				public void run() {
					Calendar calendar = calendar(2011, Calendar.MARCH, 31, 23, 45, 59, 27);
					// Every thread uses the same prefix and time, so only the counter separates
					// the ids; 160000 distinct entries mean no value was handed out twice.
					for (int n = 0; n < 20000; n++)
						ids.add(IdGen.getId("a", calendar));
				}
			};
			threads[i].start();
		}
		for (Thread thread : threads)
			thread.join();
		assertEquals(8 * 20000, ids.size());
	}
}
