package com.galdario.script.util;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date arithmetic and conversions of the date formulas. Dates are given back as java.sql.Date
 * (day only) or Timestamp (with the time), text is read as yyyy-MM-dd or yyyy-MM-dd HH:mm:ss.
 */
public class DateFactory {

	private static final DateFactory instance = new DateFactory();

	protected DateFactory() {
	}

	public static DateFactory getInstance() {
		return instance;
	}

	/** The standard format of a moment, yyyy-MM-dd HH:mm:ss.S. */
	public static SimpleDateFormat getStandFormat() {
		// A new format on each call, as SimpleDateFormat is not thread-safe; S is not padded, so 5
		// ms prints as .5.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
	}

	public String formatDate(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	public java.sql.Date parseDate(String text) throws ParseException {
		// parse reads from the start and ignores trailing text; it is lenient, so 2009-02-30 gives
		// 2009-03-02.
		return new java.sql.Date(new SimpleDateFormat("yyyy-MM-dd").parse(text).getTime());
	}

	public Timestamp parseTime(String text) throws ParseException {
		return new Timestamp(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text).getTime());
	}

	/** The day of date, its time of day dropped. */
	public java.sql.Date toDate(Date date) {
		// Uses the default time zone, so the day boundary is local midnight.
		Calendar c = calendar(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return new java.sql.Date(c.getTimeInMillis());
	}

	public Timestamp toTime(Date date) {
		return new Timestamp(date.getTime());
	}

	public java.sql.Date nextDay(Date date) {
		return add(date, Calendar.DAY_OF_MONTH, 1);
	}

	public java.sql.Date preDay(Date date) {
		return add(date, Calendar.DAY_OF_MONTH, -1);
	}

	public java.sql.Date nextMonth(Date date) {
		// The day is clamped at the month's end: Jan 31 2009 gives Feb 28.
		return add(date, Calendar.MONTH, 1);
	}

	public java.sql.Date preMonth(Date date) {
		return add(date, Calendar.MONTH, -1);
	}

	public java.sql.Date nextYear(Date date) {
		return add(date, Calendar.YEAR, 1);
	}

	public java.sql.Date preYear(Date date) {
		return add(date, Calendar.YEAR, -1);
	}

	/** Number of days of the month of date, e.g. 28 for February 2009. */
	public int daysInMonth(Date date) {
		return calendar(date).getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	/** Number of days of the year of date, 365 or 366. */
	public int daysInYear(Date date) {
		return calendar(date).getActualMaximum(Calendar.DAY_OF_YEAR);
	}

	/** Hour of the day, 0 to 23. */
	public int hour(Date date) {
		return calendar(date).get(Calendar.HOUR_OF_DAY);
	}

	/** Day of the week, Monday 1 to Sunday 7. */
	public int week(Date date) {
		int d = calendar(date).get(Calendar.DAY_OF_WEEK);
		// DAY_OF_WEEK runs from Sunday 1 to Saturday 7; Sunday moves to 7 and the others drop by
		// one, so Monday 2 becomes 1.
		return d == Calendar.SUNDAY ? 7 : d - 1;
	}

	/** The Monday of the week of date. */
	public java.sql.Date weekBegin(Date date) {
		// A Wednesday (3) goes back 2 days, and a Monday stays where it is.
		return add(date, Calendar.DAY_OF_MONTH, 1 - week(date));
	}

	/** The Sunday of the week of date. */
	public java.sql.Date weekEnd(Date date) {
		// A Wednesday (3) goes forward 4 days, and a Sunday stays where it is.
		return add(date, Calendar.DAY_OF_MONTH, 7 - week(date));
	}

	private Calendar calendar(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		return c;
	}

	private java.sql.Date add(Date date, int field, int amount) {
		// The time is dropped first, so every result is a local midnight.
		Calendar c = calendar(toDate(date));
		c.add(field, amount);
		return new java.sql.Date(c.getTimeInMillis());
	}
}
