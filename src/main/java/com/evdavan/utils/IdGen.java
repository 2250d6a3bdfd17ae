/*
 * Builds text ids from a prefix, ten letters that encode the calendar's year, month, day, hour,
 * minute, second and millisecond, and a nine-digit zero-padded counter. The counter is a static
 * field shared by all callers, and the two-argument method is synchronized so each call reads and
 * advances it atomically.
 */
package com.evdavan.utils;

import java.util.Calendar;

public class IdGen {
	/**
	 * Prints 600 ids, then the length of one; prefix "a" gives 1 + 10 + 9 = 20.
	 */
	public static void main(String[] args){
		for (int i = 0; i < 600; i++)
			System.out.println(getId("a"));
		System.out.println(getId("a").length());
	}

	/**
	 * Reset to 0 on reaching 100000000, so it has at most eight digits and the padding always
	 * makes nine.
	 */
	private static int idSeq = 0;

	// 生成编号：前缀 + 当前时间编码成的字母 + 九位序号
	public static String getId(String prefix) {
		return getId(prefix, Calendar.getInstance());
	}

	public static synchronized String getId(String prefix, Calendar calendar) {
		int element = calendar.get(Calendar.YEAR); // 将当前的年编码成两个字母
		// Two letters in base 26 from 2001, e.g. 2024 gives 23, so char0 is 'a' and char1 is 'x'.
		char char0 = (char) ('a' + (element - 2001) / 26);
		char char1 = (char) ('a' + (element - 2001) % 26);
		element = calendar.get(Calendar.MONTH); // 将当前的月化成0到11之间的值
		char char2 = (char) ('a' + element % 12);
		element = calendar.get(Calendar.DAY_OF_MONTH);// 将当前的日化成0到30之间的值，超过小写z时改用大写字母
		// Days 27 to 31 run past 'z' and become 'A' to 'E', e.g. day 31 gives 'a' + 30, then 'A' +
		// 4 = 'E'.
		char char3 = (char) ('a' + (element - 1) % 31);
		if (char3 > 'z')
			char3 = (char) ('A' + char3 - 'z' - 1);
		element = calendar.get(Calendar.HOUR_OF_DAY);// 将当前的小时化成0到23之间的值
		char char4 = (char) ('a' + element % 24);
		element = calendar.get(Calendar.MINUTE);// 将当前的分钟化成0到59之间的值
		// Minute in two letters, e.g. 45 gives 't' (45 % 26 = 19) then 'b' (45 / 26 = 1).
		char char5 = (char) ('a' + element % 26);
		char char6 = (char) ('a' + element / 26);
		element = calendar.get(Calendar.SECOND);// 将当前的秒化成0到59之间的值
		char char7 = (char) ('a' + element % 26);
		char char8 = (char) ('a' + element / 26);
		element = calendar.get(Calendar.MILLISECOND);// 将当前的毫秒化成0到999之间的值
		// Only the millisecond modulo 26 is kept.
		char char9 = (char) ('a' + element % 26);
		if (idSeq >= 100000000)
			idSeq = 0;

		return prefix + char0 + char1 + char2 + char3 + char4 + char5 + char6
				+ char7 + char8 + char9 + "000000000".substring(0, 9-(idSeq+"").length())+ (idSeq++);
	}
}
