/*
 * Pins how TalentHelper turns request strings into typed values, sets fields by name and picks
 * defaults when a value is absent.
 */
package net.telreria.performance.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.sql.Time;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class TalentHelperTest {
	public static class Item {
		public String name;
	}

	@Test
	public void convertsValuesByType() throws Exception {
		// Unparseable input gives the primitive's zero rather than an exception, while the Double
		// wrapper gets null; a comma is not read as a decimal point.
		assertEquals(0, TalentHelper.getValueByType(int.class, "x1"));
		assertNull(TalentHelper.getValueByType(Double.class, "1,5"));
		// Time accepts either hour or hour:minute, and the missing parts become zero.
		assertEquals(Time.valueOf("10:00:00"), TalentHelper.getValueByType(Time.class, "10"));
		assertEquals(Time.valueOf("10:30:00"), TalentHelper.getValueByType(Time.class, "10:30"));
		Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-02-29 13:14:15");
		Date day = new SimpleDateFormat("yyyy-MM-dd").parse("2024-02-29");
		// Dates come in four forms, dashed or compact, each with or without the time. For example,
		// 20240229 is midnight of 29 February 2024 in the default zone.
		assertEquals(date, TalentHelper.getValueByType(Date.class, "2024-02-29 13:14:15"));
		assertEquals(day, TalentHelper.getValueByType(Date.class, "2024-02-29"));
		assertEquals(date, TalentHelper.getValueByType(Date.class, "20240229131415"));
		assertEquals(day, TalentHelper.getValueByType(Date.class, "20240229"));

		Item item = new Item();
		// An unknown field name leaves the object untouched and returns that same object.
		assertSame(item, TalentHelper.setFieldValue(Item.class, "missing", "x", item));
		assertNull(item.name);

		// With no value, primitives get zero or false, String gets null, and other classes get a
		// new instance.
		assertEquals(0, TalentHelper.getDefaultValueByType(null, int.class, "n"));
		assertEquals(false, TalentHelper.getDefaultValueByType(null, boolean.class, "b"));
		assertNull(TalentHelper.getDefaultValueByType(null, String.class, "s"));
		assertEquals(Item.class, TalentHelper.getDefaultValueByType(null, Item.class, "i").getClass());
	}
}
