/*
 * Picks the target data source for each connection, using CustomerContextHolder.getCustomerType()
 * as the lookup key.
 */
package com.evdavan.utils;

import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;

public class CustomerRoutingDataSource extends AbstractRoutingDataSource{
	@Override
	protected Object determineCurrentLookupKey() {
		return CustomerContextHolder.getCustomerType();
	}
}
