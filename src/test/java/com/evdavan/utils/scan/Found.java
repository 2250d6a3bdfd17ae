/*
 * One of the two classes, with Inner, that the scan of this package must report.
 */
package com.evdavan.utils.scan;

public class Found {
	public static class Inner {
	}
}
