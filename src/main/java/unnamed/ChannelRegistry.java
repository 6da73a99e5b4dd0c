/*
 * Lazily creates and caches one Channel2 per integer key, so repeated lookups of a key share one
 * instance until clear empties the map.
 */
package unnamed;

import java.util.HashMap;

public final class ChannelRegistry
{
	HashMap<Integer, Channel2> cache = new HashMap<Integer, Channel2>();

	public Channel2 getOrCreate(int key)
	{
		if (cache.containsKey(key))
		{
			return cache.get(key);
		}
		else
		{
			final Channel2 chan = new Channel2();
			cache.put(key, chan);
			return chan;
		}
	}

	public void clear()
	{
		cache.clear();
	}
}
