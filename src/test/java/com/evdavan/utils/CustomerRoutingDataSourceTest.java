/*
 * Checks that CustomerRoutingDataSource sends each query to the target keyed by the thread's
 * CustomerContextHolder value, and to the default target when none is set.
 */
package com.evdavan.utils;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

public class CustomerRoutingDataSourceTest {
	@After
	public void clear() {
		// Clears this thread's key so later tests on the same thread start with no customer.
		CustomerContextHolder.setCustomerType(null);
	}

	@Test
	public void customerTypePicksTheDataSource() {
		Map<Object, Object> targets = new HashMap<Object, Object>();
		// Each H2 mem URL names its own database, and call database() returns that name in upper
		// case, which is how the assertions tell the targets apart.
		targets.put("north", new DriverManagerDataSource("jdbc:h2:mem:north", "sa", ""));
		targets.put("south", new DriverManagerDataSource("jdbc:h2:mem:south", "sa", ""));
		CustomerRoutingDataSource dataSource = new CustomerRoutingDataSource();
		dataSource.setTargetDataSources(targets);
		dataSource.setDefaultTargetDataSource(targets.get("north"));
		// Resolves the target map; without this call the routing data source has no resolved
		// targets and queries fail.
		dataSource.afterPropertiesSet();
		JdbcTemplate jdbcTemplate = new JdbcTemplate(dataSource);

		// No key is set yet, so the default, north, answers.
		assertEquals("NORTH", jdbcTemplate.queryForObject("call database()", String.class));
		CustomerContextHolder.setCustomerType("south");
		assertEquals("SOUTH", jdbcTemplate.queryForObject("call database()", String.class));
		CustomerContextHolder.setCustomerType("north");
		assertEquals("NORTH", jdbcTemplate.queryForObject("call database()", String.class));
	}
}
