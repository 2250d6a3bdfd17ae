/*
 * Callback that PackageClassesFinder.execute calls once for each class it loads.
 */
package com.evdavan.utils;

public interface PackageClassesFindListener {
	void classFound(Class<?> clazz);
}
