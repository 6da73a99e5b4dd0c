package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Counts events by name.
*/
public final class CounterMap
{

	/**
	 * Methods are synchronized except toSummary and countOf, which rely on Hashtable's own locking
	 * per call.
	 */
	Hashtable<String, Long> counts = new Hashtable<String, Long>();

	/**
	 * Increments the named counter.
	 * @param hitName
	 */
	public final synchronized void increment(final String hitName)
	{
		final Long hitObject = counts.get(hitName);
		if (hitObject != null)
		{
			final Long newHitObject = new Long(hitObject.longValue() + 1);
			counts.put(hitName, newHitObject);
		}
		else
		{
			final Long newHitObject = new Long(1);
			counts.put(hitName, newHitObject);
		}
	}

	private String countOf(final String hitName)
	{
		Long hitObject = counts.get(hitName);
		if (hitObject == null)
		{
			hitObject = new Long(0);
			counts.put(hitName, hitObject);
		}
		// Reading a missing name inserts a zero entry as a side effect.
		return counts.get(hitName).toString();
	}

	/**
	 * Returns all counters and their current values. Entries are
	 * each preceded by :, equals separates name from value.
	 */
	public final String toSummary()
	{
		String retval = "";
		final Enumeration e = counts.keys();
		while (e.hasMoreElements())
		{
			final String countName = (String) e.nextElement();
			// Output looks like ":a=3:b=1"; order follows the Hashtable and is not fixed.
			retval = retval + ":" + countName + "=" + countOf(countName);
		}
		return retval;
	}

	private synchronized void resetCount(final String hitName)
	{
		final Long newHitObject = new Long(0);
		counts.put(hitName, newHitObject);
	}

}
