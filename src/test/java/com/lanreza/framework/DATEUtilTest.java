/*
 * Checks four parts of DATEUtil: turning a date string into a yyyyMMdd int with a fallback,
 * comparing a date against today, the last day of a month, and what main prints.
 */
package com.lanreza.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;

public class DATEUtilTest {

	@Test
	public void getYyyyMmDdStripsSeparatorsOrFallsBack() {
		// The '/', '-', space and ':' separators are all dropped, leaving the eight digits
		// 20191201.
		assertEquals(20191201, DATEUtil.getYyyyMmDd("2019/12/01", -1));
		assertEquals(20191201, DATEUtil.getYyyyMmDd("2019-12-01", -1));
		assertEquals(20191201, DATEUtil.getYyyyMmDd("2019 12:01", -1));
		// A trailing letter or a null input gives back the fallback argument, here -1.
		assertEquals(-1, DATEUtil.getYyyyMmDd("2019/12/01a", -1));
		assertEquals(-1, DATEUtil.getYyyyMmDd(null, -1));
	}

	@Test
	public void isExpiredComparesWithToday() throws Exception {
		// Dates far in the past and far in the future keep the result the same on whatever day the
		// test runs; a time part is accepted too.
		assertTrue(DATEUtil.isExpired("2000-01-01", 30));
		assertFalse(DATEUtil.isExpired("2999-01-01", 0));
		assertTrue(DATEUtil.isExpired("2000-01-01 10:00:00", 30));
		assertFalse(DATEUtil.isExpired("2999-01-01 10:00:00", 0));
	}

	@Test
	public void lastDayOfMonthFollowsCalendar() {
		Calendar cal = Calendar.getInstance(Locale.KOREA);
		// clear() resets every field, so only the year, month and day set here are in effect.
		cal.clear();
		cal.set(2020, Calendar.FEBRUARY, 1);
		// 2020 is a leap year, so February has 29 days; 2019 gives 28 and April gives 30.
		assertEquals(29, DATEUtil.getLastDayOfMonth(cal));
		cal.set(2019, Calendar.FEBRUARY, 1);
		assertEquals(28, DATEUtil.getLastDayOfMonth(cal));
		cal.set(2019, Calendar.APRIL, 1);
		assertEquals(30, DATEUtil.getLastDayOfMonth(cal));
	}

	@Test
	public void mainPrintsTodayAndLastDay() {
		// System.out is restored in finally, so a failing main cannot leave later output going
		// into the buffer.
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer));
		try {
			DATEUtil.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		String printed = buffer.toString();
		assertTrue(printed, printed.contains("TODAY:" + DATEUtil.getCurrentDate()));
		int lastDay = Calendar.getInstance(Locale.KOREA).getActualMaximum(Calendar.DAY_OF_MONTH);
		assertTrue(printed, printed.contains("lastDay:" + lastDay));
	}
}
