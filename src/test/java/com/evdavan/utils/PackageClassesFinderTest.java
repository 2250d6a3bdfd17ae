/*
 * Runs PackageClassesFinder.execute, which reports the classes of a package to a listener, over a
 * directory on the test classpath and over a jar. Also checks its two failure paths.
 */
package com.evdavan.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.FileNotFoundException;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.junit.Test;

import com.evdavan.utils.scan.Found;

public class PackageClassesFinderTest {
	/**
	 * A set ignores the order of reports and collapses repeats.
	 */
	private static Set<Class<?>> find(String packageName) throws Exception {
		final Set<Class<?>> found = new HashSet<Class<?>>();
		PackageClassesFinder.execute(packageName, new PackageClassesFindListener() {
			public void classFound(Class<?> clazz) {
				found.add(clazz);
			}
		});
		return found;
	}

	@Test
	public void findsTheClassesOfADirectory() throws Exception {
		Set<Class<?>> expected = new HashSet<Class<?>>();
		expected.add(Found.class);
		expected.add(Found.Inner.class);
		// Exactly Found and Found.Inner are expected: nested classes are reported, but
		// scan.sub.Deep is not, so subpackages are not searched.
		assertEquals(expected, find("com.evdavan.utils.scan"));
	}

	@Test
	public void findsTheClassesOfAJar() throws Exception {
		Set<Class<?>> found = find("org.apache.commons.lang");
		assertTrue(found.contains(StringUtils.class));
		for (Class<?> clazz : found) {
			// Commons Lang has subpackages, so every class carrying exactly this package shows the
			// jar scan also stays at one level.
			assertEquals("org.apache.commons.lang", clazz.getPackage().getName());
		}
	}

	@Test
	public void failsOnAnUnknownPackageOrListener() throws Exception {
		try {
			find("com.evdavan.nothing");
			fail();
		} catch (FileNotFoundException e) {
		}
		final int[] calls = new int[1];
		try {
			PackageClassesFinder.execute("org.apache.commons.lang", new PackageClassesFindListener() {
				public void classFound(Class<?> clazz) {
					calls[0]++;
					throw new IllegalStateException("stop");
				}
			});
			fail();
		} catch (IllegalStateException e) {
			// The listener's exception stops the scan at the first class and reaches the caller
			// unchanged.
			assertEquals(1, calls[0]);
		}
	}
}
