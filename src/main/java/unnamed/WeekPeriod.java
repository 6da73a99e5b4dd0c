/*
 * Parses a weekly period string into the inherited days of week, start time and duration, with
 * times as milliseconds into the day built from the WeeklySchedule constants. Every malformed part
 * raises IllegalArgumentException with a message naming what failed.
 */
package unnamed;

import java.util.StringTokenizer;

public final class WeekPeriod extends WeeklySchedule
{
	public WeekPeriod()
	{
		super();
	}

	public WeekPeriod(final String sPeriod)
	{
		super();

		// format is W : days : HHMM-HHMM (start and end)
		// or W : days : HHMM+HHMM (start and duration)

		final StringTokenizer st = new StringTokenizer(sPeriod, ":");
		if (st.hasMoreTokens())
		{
			final String identifier = st.nextToken();
			if (identifier.equals("W"))
			{
				// ok, this is weekly
				if (st.hasMoreTokens())
				{
					final String days = st.nextToken();
					setDaysOfWeek(days);

					if (st.hasMoreTokens())
					{
						final String time = st.nextToken();
						// Only the exact form HHMMxHHMM is accepted, with the delimiter x at index
						// 4.
						if (time.length() != 9)
						{
							throw new IllegalArgumentException(
									"Invalid length for period string.");
						}

						try
						{
							if (time.substring(4, 5).equals("-"))
							{
								final int t1 = (Integer.parseInt(time
										.substring(0, 2)) * WeeklySchedule.MILLIS_PER_HOUR)
										+ (Integer
												.parseInt(time.substring(2, 4)) * WeeklySchedule.MILLIS_PER_MINUTE);
								final int t2 = (Integer.parseInt(time
										.substring(5, 7)) * WeeklySchedule.MILLIS_PER_HOUR)
										+ (Integer
												.parseInt(time.substring(7, 9)) * WeeklySchedule.MILLIS_PER_MINUTE);

								// An end at or before the start wraps past midnight: 2200-0600
								// gives start 22:00 and duration 24h - 22h + 6h = 8h, and equal
								// times give a full day.
								if (t2 > t1)
								{
									timeStart = t1;
									timeDuration = t2 - t1;
								}
								else
								{
									timeStart = t1;
									timeDuration = WeeklySchedule.MILLIS_PER_DAY
											- t1 + t2;
								}
							}
							else
							{
								// The plus form takes the second part as a duration; for example,
								// 0830+0115 starts at 08:30 and lasts 1h15m.
								if (time.substring(4, 5).equals("+"))
								{
									final int t1 = (Integer.parseInt(time
											.substring(0, 2)) * WeeklySchedule.MILLIS_PER_HOUR)
											+ (Integer.parseInt(time.substring(
													2, 4)) * WeeklySchedule.MILLIS_PER_MINUTE);
									final int d = (Integer.parseInt(time
											.substring(5, 7)) * WeeklySchedule.MILLIS_PER_HOUR)
											+ (Integer.parseInt(time.substring(
													7, 9)) * WeeklySchedule.MILLIS_PER_MINUTE);
									timeStart = t1;
									timeDuration = d;
								}
								else
								{
									throw new IllegalArgumentException(
											"Invalid delimiter.");
								}
							}
						}
						catch (final NumberFormatException e)
						{
							// Non-numeric digits surface as IllegalArgumentException rather than
							// NumberFormatException.
							throw new IllegalArgumentException(
									"Invalid period format.");
						}
					}
					else
					{
						throw new IllegalArgumentException(
								"Missing time information.");
					}
				}
				else
				{
					throw new IllegalArgumentException(
							"Missing days of week information.");
				}
			}
			else
			{
				throw new IllegalArgumentException("Unknown type.");
			}
		}
		else
		{
			throw new IllegalArgumentException("Missing type.");
		}
	}
}
