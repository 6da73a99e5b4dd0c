package unnamed;

import com.brinono.cgate.sys.CGateCalendar;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.StringTokenizer;

public final class SyncUtil
{

	private static int msPerSecond = 1000;
	private static int msPerMinute = 60 * msPerSecond;
	private static int msPerHour = 60 * msPerMinute;
	private static int msPerDay = 24 * msPerHour;

	/**
	 * Calculates the next time that a synchronisation operation should begin.
	 * <p>
	 * The time is moved past any weekly sync-free period and past the padded sync times of other networks.
	 * 
	 * @param pNow
	 *            Calendar that the calculation is carried out upon; it is adjusted directly.
	 * @param delay
	 *            Delay in milliseconds added to the calendar before the periods are checked.
	 * @param pSchedules
	 *            Weekly sync-free periods.
	 * @param pNetwkReports
	 *            Sync times of other networks.
	 * @param pInterval
	 *            Padding in milliseconds around each network sync time.
	 * @return the next sync time.
	 */
	public static Date computeNextSync(final CGateCalendar pNow, final int delay, final ArrayList<WeekPeriod> pSchedules, final ArrayList<CGateCalendar> pNetwkReports, final int pInterval) {
		// Changes the caller's calendar; the returned Date comes from the same calendar.
		pNow.add(CGateCalendar.MILLISECOND, delay);

		// Collect the possibly overlapping windows to avoid
		final Date targetTime = pNow.getTime();
		final ArrayList<SyncSlot> applicableSlots = new ArrayList<SyncSlot>();

		// Add all project occurences
		for (WeekPeriod s : pSchedules) {
			final ArrayList<SyncSlot> slots = occurrencesOf(targetTime, s);

			// All of the project schedules
			applicableSlots.addAll(slots);
		}

		// Add all the padded entries from the network entries
		applicableSlots.addAll(paddedWindows(pNetwkReports, pInterval));

		// Windows are all built from the time after the delay, so only windows in the following
		// week are checked.
		skipWindows(pNow, applicableSlots);
		return pNow.getTime();
	}

	/**
	 * Moves the calendar to the end of any window it falls in, repeating until it lies in no window.
	 * 
	 * @param cal
	 *            The calendar object that is being adjusted, it is adjusted directly by the function or recursions of it.
	 * @param windows
	 *            List of sync windows to avoid.
	 * @return true if the calendar was moved.
	 */
	private static boolean skipWindows(final CGateCalendar cal, final ArrayList<SyncSlot> windows) {
		for (SyncSlot s : windows) {
			final Date currTime = cal.getTime();
			if ((currTime != null) && (s.start != null))
			{
				// Bounds are exclusive: a time exactly at a window's start or end is not moved.
				if ((currTime.getTime() > s.start.getTime()) && (currTime.getTime() < (s.start.getTime() + (s.durationMillis))))
				{
					cal.setTimeInMillis(s.getEndTime());
					// Runs again after each move, because the new time can land inside another
					// window; overlapping windows are chained until none holds it.
					skipWindows(cal, windows);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Converts the weekly periods into a list of dated occurrences.
	 * 
	 * @param d
	 *            Reference date.
	 * @param times
	 *            List of weekly periods.
	 * @return The occurrences of all periods.
	 */
	private static ArrayList<SyncSlot> expandWindows(final Date d, final ArrayList<WeekPeriod> times) {
		// Build the set of expanded periods that test against
		final ArrayList<SyncSlot> windows = new ArrayList<SyncSlot>();
		for (WeekPeriod wp : times) {
			final ArrayList<SyncSlot> post = occurrencesOf(d, wp);
			windows.addAll(post);
		}
		return windows;
	}

	/**
	 * Works out the occurrences of a weekly period in the week starting from the reference date.
	 * 
	 * @param reference
	 * @param period
	 * @return
	 */
	private static ArrayList<SyncSlot> occurrencesOf(final Date reference, final WeekPeriod period) {
		if (reference == null) {
			throw new IllegalArgumentException("Date cannot be null.");
		}

		final ArrayList<SyncSlot> windows = new ArrayList<SyncSlot>();
		final GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(reference);

		// Current weekday and time of day
		int dow0 = 0;
		int tov = 0;
		dow0 = cal.get(Calendar.DAY_OF_WEEK) - 1; // Get the day of week we know value will be in range
		tov = cal.get(Calendar.HOUR_OF_DAY) * SyncUtil.msPerHour + cal.get(Calendar.MINUTE) * SyncUtil.msPerMinute + cal.get(Calendar.SECOND) * SyncUtil.msPerSecond + cal.get(Calendar.MILLISECOND);

		// Start from the next day if the time of day is past the period's end
		int min = 0;
		// Example: period 22:00 for 4 h wraps to 02:00; at 03:00 the search starts tomorrow.
		if (tov > ((period.timeStart + period.timeDuration) % SyncUtil.msPerDay)) {
			min = 1;
		}

		final int max = min + 7;

		// All the days of the week to test within that set of days
		for (int c = min; c < max; c++) {
			// Day 0 is Sunday, matching DAY_OF_WEEK minus one; bit n of daysOfWeek selects day n.
			final int dow1 = (dow0 + c) % 7;
			final int testDay = (int) Math.pow(2, dow1);
			if ((period.daysOfWeek & testDay) == testDay) {
				// Midnight of the reference day; each occurrence is c days after it plus the
				// period's start time.
				final long iff = cal.getTimeInMillis() - tov;
				final long offset = (SyncUtil.msPerDay * c) + iff;
				final Date tm = new Date(offset + period.timeStart);
				windows.add(new SyncSlot(tm, period.timeDuration));
			}
		}

		return windows;
	}

	/**
	 * Creates a window around each network sync time, padded on both sides.
	 * 
	 * @param networkSync
	 *            The network sync reports to incorporate
	 * @param pInterval
	 *            The padding on each side of the sync time.
	 * @return The list created.
	 */
	private static ArrayList<SyncSlot> paddedWindows(final ArrayList<CGateCalendar> networkSync, final int pInterval) {
		final ArrayList<SyncSlot> results = new ArrayList<SyncSlot>();
		for (CGateCalendar gc : networkSync) {
			// Moves the passed calendars back by the padding, changing the caller's list.
			gc.add(CGateCalendar.MILLISECOND, -pInterval);
			// Window length is twice the padding, centred on the sync time; for example 5,000 ms
			// padding gives 10,000 ms.
			final SyncSlot ss = new SyncSlot(gc.getTime(), pInterval << 1);
			results.add(ss);
		}
		return results;
	}

	/**
	 * Creates the list of periods from a comma separated string.
	 * 
	 * @param list
	 *            String of period definitions separated by commas.
	 * @return One period for every token in the list.
	 */
	public static ArrayList<WeekPeriod> parseSchedules(final String list) {
		
		final ArrayList<WeekPeriod> schedules = new ArrayList<WeekPeriod>();
		// Empty tokens are skipped by StringTokenizer, so ",," adds nothing.
		final StringTokenizer strtok = new StringTokenizer(list, ",");

		while (strtok.hasMoreTokens()) {
			final String token = strtok.nextToken();
			final WeekPeriod scheduled = new WeekPeriod(token);
			schedules.add(scheduled);
		}
		return schedules;
	}

	/**
	 * Calculates the padding as the base time scaled by a factor and divided by a count, limited to a range.
	 * 
	 * @param pBase - Base time in milliseconds.
	 * @param resize - Factor applied to the base time.
	 * @param pValueDev - Count the scaled time is divided by.
	 * @param min - Minimum value returned.
	 * @param max - Maximum value returned.
	 * @return
	 */
	public static int clampPadding(final int pBase, final double resize,	final int pValueDev, final int min, final int max) {
		// Set acceptable range for padding time return value
		int padTime = (int) (pBase * resize / (double) pValueDev);
		if (padTime < min) {
			padTime = min;
		}

		// Maximum is applied last, so it wins if min is greater than max.
		if (padTime > max) {
			padTime = max;
		}

		return padTime;
	}

}
