package unnamed;

import java.util.Date;
import java.util.GregorianCalendar;

/**
 * A repeating weekly window: a day mask plus a start time and duration in milliseconds, where a
 * duration may run past midnight into the next day.
 */
public class WeeklySchedule
{
    private static int MILLIS_PER_SECOND = 1000;
    public static int MILLIS_PER_MINUTE = 60 * MILLIS_PER_SECOND;
    public static int MILLIS_PER_HOUR   = 60 * MILLIS_PER_MINUTE;
    public static int MILLIS_PER_DAY    = 24 * MILLIS_PER_HOUR;

    /**
     * An integer sequence of 7 binary digits that defines which days of the
     * week are enabled.  Each bit corresponds to a day of the week, from LSB to
     * MSB: Sunday, Monday, Tuesday, Wednesday, Thursday, Friday, Saturday.
     */
    public int daysOfWeek = 0;
    /**
     * Time the enabled period is to begin on enabled days, in milliseconds
     * since midnight local time.
     * Shall be no less than zero or greater than
     * MILLIS_PER_DAY - 1
     */
    public int timeStart = 0;
    /**
     * The time duration of the enabled period on enabled days, in milliseconds
     * since timeStart.
     * Shall be no less than zero or greater than
     * MILLIS_PER_DAY
     */
    public int timeDuration = 0;

    private int getDaysOfWeek()
    {
        return daysOfWeek;
    }

    public final boolean isDayEnabled(int dayOfWeekLSB0)
    {
        // Bit n stands for day n counting from Sunday as 0, e.g. Tuesday (2) gives mask 4.
        final int mask = (int) Math.pow(2, dayOfWeekLSB0);

        if ( (daysOfWeek & mask) == mask )
        {
            return true;
        }

        return false;
    }

    private void setDaysOfWeek(int daysOfWeek)
    {
        if (daysOfWeek < 0)
        {
            throw new IllegalArgumentException("daysOfWeek cannot be negative.");
        }
        else if (daysOfWeek > 127)
        {
            throw new IllegalArgumentException("daysOfWeek cannot exceed 127.");
        }
        this.daysOfWeek = daysOfWeek;
    }

    public final int getTimeStart()
    {
        return timeStart;
    }

    private void setTimeStart(int timeStart)
    {
        if (timeStart < 0)
        {
            throw new IllegalArgumentException("timeStart cannot be negative.");
        }
        else if (timeStart >= MILLIS_PER_DAY)
        {
            throw new IllegalArgumentException(
                "timeStart cannot exceed " + (MILLIS_PER_DAY - 1) + ".");
        }
        this.timeStart = timeStart;
    }

    public final int getTimeDuration()
    {
        return timeDuration;
    }

    private void setTimeDuration(int timeDuration)
    {
        if (timeDuration < 0)
        {
            throw new IllegalArgumentException("timeDuration cannot be negative.");
        }
        else if (timeDuration > MILLIS_PER_DAY)
        {
            throw new IllegalArgumentException(
                "timeDuration cannot exceed " + (MILLIS_PER_DAY - 1) + ".");
        }
        this.timeDuration = timeDuration;
    }

    /**
     * Sets the days of week that the operation mode applies to using a string
     * formatted as either an integer between 0 and 127, or as a sequence of 7
     * binary digits.
     *
     * Example: "0111110" will enable the schedule on weekdays (first digit is Sunday)
     * Example: "62" will also enable the schedule on weekdays.
     *
     * @param daysOfWeekStr   An integer sequence of 7 binary integers, or equivalent
     *                        integer in the range 0-127.
     */
    public final void setDaysOfWeek(String daysOfWeekStr)
    {
        // Check first for binary string.
        if (daysOfWeekStr.length() == 7)
        {
            int newDaysOfWeek = 0;

            for (int i = 0; i < 7; i++)
            {
                if (daysOfWeekStr.charAt(i) == '1')
                {
                    newDaysOfWeek += (int) Math.pow(2, i);
                }
                else if (daysOfWeekStr.charAt(i) != '0')
                {
                    throw new IllegalArgumentException("Invalid day of week binary string.");
                }
            }

            // Written straight to the field, bypassing the range checks in the private setters.
            daysOfWeek = newDaysOfWeek;
        }
        else
        {
            try
            {
                // The field is set before the range check, so an out-of-range value stays stored
                // even though an exception is thrown.
                daysOfWeek = Integer.parseInt(daysOfWeekStr);
            }
            catch (NumberFormatException ex)
            {
                throw new IllegalArgumentException("Invalid day of week integer mask.");
            }
            if (daysOfWeek < 0 || daysOfWeek > 127)
            {
                throw new IllegalArgumentException("Out of range day of week integer mask.");
            }
        }
    }

    /**
     * Sets the time period using a string formatted as hhmm[-+]hhmm,
     * where a '-' separator denotes the end time, and a '+' separator
     * denotes the duration.
     *
     * @param timePeriodStr   The string containing the time period to parse.
     */
    public final void setPeriod(String timePeriodStr)
    {
        int newTimeStart = 0;
        int newTimeDuration = 0;

        // Exactly nine characters are needed, hhmm, a separator, then hhmm; hours and minutes are
        // not range checked.
        if (timePeriodStr.length() != 9)
        {
            throw new IllegalArgumentException("Invalid length for period string.");
        }

        try
        {
            if (timePeriodStr.substring(4, 5).equals("-"))
            {
                newTimeStart = Integer.parseInt(timePeriodStr.substring(0,2)) * MILLIS_PER_HOUR +
                    Integer.parseInt(timePeriodStr.substring(2,4)) * MILLIS_PER_MINUTE;
                int newTimeEnd = Integer.parseInt(timePeriodStr.substring(5,7)) * MILLIS_PER_HOUR +
                    Integer.parseInt(timePeriodStr.substring(7,9)) * MILLIS_PER_MINUTE;
                // An end at or before the start is taken as the next day, e.g. "2200-0600" gives a
                // start of 79200000 and a duration of 28800000, eight hours.
                if (newTimeEnd > newTimeStart)
                {
                    timeStart = newTimeStart;
                    timeDuration = newTimeEnd - newTimeStart;
                }
                else // The period wraps over midnight.
                {
                    timeStart = newTimeStart;
                    newTimeEnd += MILLIS_PER_DAY;
                    timeDuration = newTimeEnd - newTimeStart;
                }
            }
            else if (timePeriodStr.substring(4, 5).equals("+"))
            {
                newTimeStart = Integer.parseInt(timePeriodStr.substring(0,2)) * MILLIS_PER_HOUR +
                    Integer.parseInt(timePeriodStr.substring(2,4)) * MILLIS_PER_MINUTE;
                newTimeDuration = Integer.parseInt(timePeriodStr.substring(5,7)) * MILLIS_PER_HOUR +
                    Integer.parseInt(timePeriodStr.substring(7,9)) * MILLIS_PER_MINUTE;
                timeStart = newTimeStart;
                timeDuration = newTimeDuration;
            }
            else
            {
                throw new IllegalArgumentException("Invalid delimiter.");
            }
        }
        catch (NumberFormatException ex)
        {
            throw new IllegalArgumentException("Invalid period format.");
        }
    }

    /**
     * Determines if this schedule is active at the specified time/date.
     *
     * @param date   The instance to check against.
     */
    private boolean isActiveAt(Date date)
    {
        final int millis;
        final GregorianCalendar calendar;
        if (date == null)
        {
            throw new IllegalArgumentException("Date cannot be null.");
        }
        calendar = new GregorianCalendar();
        calendar.setTime(date);
        final int calDayOfWeek = calendar.get(GregorianCalendar.DAY_OF_WEEK) - 1; // 0 (Sunday) to 6 (Saturday)
        final int dayOfWeekMask = (int) Math.pow(2, calDayOfWeek);
        millis = calendar.get(GregorianCalendar.HOUR_OF_DAY) * MILLIS_PER_HOUR +
            calendar.get(GregorianCalendar.MINUTE) * MILLIS_PER_MINUTE +
            calendar.get(GregorianCalendar.SECOND) * MILLIS_PER_SECOND +
            calendar.get(GregorianCalendar.MILLISECOND);

        // Before the start time, the only way to be active is the tail of a window that began the
        // previous day and crossed midnight.
        if (millis >= timeStart)
        {
            if ((dayOfWeekMask & daysOfWeek) == dayOfWeekMask && millis < timeStart + timeDuration)
            {
                return true;
            }
        }
        else
        {
            // Shifting right gives the previous day's bit, but on Sunday it becomes zero, so the
            // test passes whatever Saturday's bit is.
            final int priorDayOfWeekMask = dayOfWeekMask >> 1;
            if ((priorDayOfWeekMask & daysOfWeek) == priorDayOfWeekMask && millis < timeStart + timeDuration - MILLIS_PER_DAY)
            {
                return true;
            }
        }

        return false;
    }

    /**
     * If the Date argument lies within an active period of the schedule,
     * returns the moment at which that period ends; otherwise returns the
     * Date unchanged.
     *
     * @param date          The date to check against the schedule.
     * @return Date         The end of the active period, or the given date.
     */
    private Date adjustToWindow(final Date date)
    {
        final int millis;
        final GregorianCalendar calendar;
        if (date == null) {
            throw new IllegalArgumentException("Date cannot be null.");
        }
        calendar = new GregorianCalendar();
        calendar.setTime(date);
        final int calDayOfWeek = calendar.get(GregorianCalendar.DAY_OF_WEEK) - 1; // 0 (Sunday) to 6 (Saturday)
        final int dayOfWeekMask = (int) Math.pow(2, calDayOfWeek);
        int priorDayOfWeekMask;
        millis = calendar.get(GregorianCalendar.HOUR_OF_DAY) * MILLIS_PER_HOUR +
            calendar.get(GregorianCalendar.MINUTE) * MILLIS_PER_MINUTE +
            calendar.get(GregorianCalendar.SECOND) * MILLIS_PER_SECOND +
            calendar.get(GregorianCalendar.MILLISECOND);
        if (millis >= timeStart)
        {
            if ((dayOfWeekMask & daysOfWeek) == dayOfWeekMask && millis < timeStart + timeDuration)
            {
                // Moves forward by the time left in today's window, e.g. at 23:00 in a 22:00 plus
                // two hour window it adds one hour.
                calendar.add(GregorianCalendar.MILLISECOND, timeStart + timeDuration - millis);
                return calendar.getTime();
            }
        }
        else
        {
            priorDayOfWeekMask = dayOfWeekMask >> 1;
            // The daysOfWeek check keeps an empty mask from matching through the Sunday zero
            // shift; any non-empty mask still passes on Sunday.
            if (daysOfWeek > 0 && (priorDayOfWeekMask & daysOfWeek) == priorDayOfWeekMask &&
                millis < timeStart + timeDuration - MILLIS_PER_DAY)
            {
                calendar.add(GregorianCalendar.MILLISECOND, timeStart + timeDuration - MILLIS_PER_DAY - millis);
                return calendar.getTime();
            }
        }
        return date;
    }
}
