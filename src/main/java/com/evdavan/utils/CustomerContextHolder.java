/*
 * Holds the current customer key for the calling thread, and CustomerRoutingDataSourceTest shows
 * that key choosing the data source.
 */
package com.evdavan.utils;

public class CustomerContextHolder {
	// Held per thread, so each thread reaches its own customer's data source.
	private static final ThreadLocal<String> contextHolder = new ThreadLocal<String>();

	/**
	 * Null clears the key, and routing then falls back to the default.
	 */
	public static void setCustomerType(String customerType) {
		contextHolder.set(customerType);
	}

	public static String getCustomerType() {
		return contextHolder.get();
	}
}
