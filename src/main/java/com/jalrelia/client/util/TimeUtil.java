/*
 * Turns a server-formatted date into a relative label. It parses the date, measures its age
 * against local time corrected by a server offset, and picks the coarsest fitting bucket.
 * calculateTimeOffset produces the offset that both convert methods take. A date that does not
 * parse comes back unchanged, and null gives an empty string.
 */
package com.jalrelia.client.util;

import android.content.Context;

import com.jalrelia.client.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Server time offsets and the "N minutes ago" labels of news and Weibo times.
 */
public class TimeUtil {

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;
	private static final long WEEK = 7 * DAY;
	/**
	 * Months and years are fixed 30 and 365 days, not calendar lengths, so bucket edges drift from
	 * real months.
	 */
	private static final long MONTH = 30 * DAY;
	private static final long YEAR = 365 * DAY;

	/** News dates, "yyyy-MM-dd HH:mm:ss"; anything else is shown as it came. */
	public static String convertNewsTime(String date, Context ctx, long serverTimeOffset) {
		// A fresh formatter per call keeps SimpleDateFormat's mutable parse state unshared; the
		// pattern has no zone, so it parses in the device's default time zone.
		return convert(date, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US), ctx, serverTimeOffset);
	}

	/** Weibo's created_at, "EEE MMM dd HH:mm:ss Z yyyy". */
	public static String convertWeiboTime(String date, Context ctx, long serverTimeOffset) {
		return convert(date, new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US), ctx, serverTimeOffset);
	}

	/** Local time less server time, in ms; the server's time may come in seconds. */
	public static long calculateTimeOffset(long serverTime) {
		if (serverTime <= 0) {
			return 0;
		}
		// A seconds timestamp for present-day times is far below 1e11 while a millisecond one is
		// above, so 1700000000 becomes 1700000000000 and a millisecond value passes untouched.
		if (serverTime < 100000000000L) {
			serverTime *= 1000;
		}
		// Positive when the device clock runs ahead of the server; convert subtracts it to move
		// local now onto the server's clock.
		return System.currentTimeMillis() - serverTime;
	}

	private static String convert(String date, SimpleDateFormat format, Context ctx, long serverTimeOffset) {
		if (date == null) {
			return "";
		}
		Date d;
		try {
			d = format.parse(date);
		} catch (Exception e) {
			return date;
		}
		// Local now minus the offset is the server's now, so diff is the item's age; a date in the
		// future gives a negative diff and lands in the first bucket.
		long diff = System.currentTimeMillis() - serverTimeOffset - d.getTime();
		if (diff < 2 * MINUTE) {
			return ctx.getString(R.string.one_minute_ago);
		} else if (diff < HOUR) {
			// Integer division floors, so 5 minutes and 1 second gives 5; this branch covers 2 to
			// 59.
			return ctx.getString(R.string.minutes_ago, diff / MINUTE);
		} else if (diff < 2 * HOUR) {
			return ctx.getString(R.string.one_hour_ago);
		} else if (diff < DAY) {
			return ctx.getString(R.string.hours_ago, diff / HOUR);
		} else if (diff < 2 * DAY) {
			return ctx.getString(R.string.one_day_ago);
		} else if (diff < WEEK) {
			// Example: an age of 3.5 days gives 3 through diff / DAY.
			return ctx.getString(R.string.days_ago, diff / DAY);
		} else if (diff < 2 * WEEK) {
			return ctx.getString(R.string.one_week_ago);
		} else if (diff < MONTH) {
			return ctx.getString(R.string.weeks_ago, diff / WEEK);
		} else if (diff < 2 * MONTH) {
			return ctx.getString(R.string.one_month_ago);
		} else if (diff < YEAR) {
			return ctx.getString(R.string.months_ago, diff / MONTH);
		} else if (diff < 2 * YEAR) {
			return ctx.getString(R.string.one_year_ago);
		}
		// Two years and older; the count is floored like the others.
		return ctx.getString(R.string.years_ago, diff / YEAR);
	}
}
