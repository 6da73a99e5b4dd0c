package unnamed;

import com.brinono.cgate.config.ConfigUnknownParameterException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * A set of named configuration parameters and their values.
 *
 */

public final class ConfigValues
{
	/**
	 * Keyed by ConfigItem.name. The map is public, so callers can change it without the checks
	 * below.
	 */
	public HashMap<String, ConfigItem> parameters;

	public ConfigValues()
	{
		parameters = new HashMap<String, ConfigItem>();
	}

	/**
	 * Returns the parameter with the given name.
	 *
	 * @param key The key associated with the parameter.
	 * @return The parameter with the given name.
	 * @exception ConfigUnknownParameterException Thrown if the parameter has
	 * no value in this set.
	 */
	public final ConfigItem getParameter (String key)
		throws ConfigUnknownParameterException
	{
		ConfigItem parameter;

		if ((parameter = parameters.get (key)) == null)
			throw new ConfigUnknownParameterException
				("Unknown config parameter " + key);

		return parameter;
	}

    /**
     * Throws for an unknown key instead of returning null. A known key may still hold a null
     * value.
     */
    public final String getValue(String key)
        throws ConfigUnknownParameterException
    {
       ConfigItem parameter = getParameter(key);
       return parameter.value;
    }

    public final void setValue(String key, String value)
        throws ConfigUnknownParameterException
    {
        // Only updates a parameter that already exists; an unknown key throws and nothing is
        // added.
        ConfigItem parameter = getParameter(key);
        if (parameter == null)
        {
            throw new ConfigUnknownParameterException("Unknown config parameter " + key);
        }
        parameter.value = value;
    }

	/**
	 * Associates a parameter with the specified name in this set.  If the set
	 * previously contained a mapping for this key, the old value is
	 * replaced.
	 *
	 * @param parameter The parameter for this name.
     * @return The parameter that was added (copy)
	 */
	public final ConfigItem addParameter(ConfigItem parameter)
	{
		// Stores a copy, not the argument, so later changes to the caller's item do not reach this
		// set. value is copied separately because the constructor starts it at the default.
		// Replaces any item of the same name.
		ConfigItem copy = new ConfigItem
                            (parameter.name,
                             parameter.defaultValue,
                             parameter.originalValue,
                             parameter.scope,
                             parameter.updateMode,
                             parameter.changeMode,
                             parameter.hint);

               copy.value = parameter.value;
               parameters.put (copy.name, copy);
               return copy;
	}

	/**
	 * Associates no parameter with the specified name in this set.  If the set
	 * previously contained a mapping for this key, the old value is
	 * removed.
	 *
	 * @param key The key with which the parameter is to be associated.
	 */
	public final void removeParameter(String key)
		throws ConfigUnknownParameterException
	{
		// Throws for an unknown key, so removing the same key twice fails the second time.
		if (getParameter (key) == null)
			throw new ConfigUnknownParameterException
				("Unknown config parameter " + key);

		parameters.remove (key);
	}

	/**
	 * Returns an iterator over the keys contained in this object.
	 *
	 * @return An iterator over the keys in this object.
	 */
	public final Iterator<String> keyIterator()
	{
		Set<String> keys;

		keys = parameters.keySet();
        return keys.iterator();
	}

    /**
     * Returns an iterator over the keys contained in this object in
     * sorted order.
     *
     * @return An iterator over the keys in this object.
     */

    public final Iterator<String> sortedNames()
    {
        TreeSet<String> sorted;

        // A sorted snapshot: map changes made later do not affect an iterator already returned.
        // Names sort by String order, so "Z" comes before "a".
        sorted = new TreeSet<String> (parameters.keySet());
        return sorted.iterator();
    }

	/**
	 * Determines whether or not the configuration parameter with the
	 * specified key is in this set.
	 *
	 * @param key The key whose presence in this table is to be tested.
	 * @return true if there is a configuration parameter for the specified
	 * key.
	 */
	public final boolean hasParameter (String key)
	{
		return parameters.containsKey (key);
	}

	/**
	 * Stores the item itself, not a copy, and replaces any item of the same name. create() calls
	 * this only after checking that the name is absent.
	 */
	protected final void storeParameter (ConfigItem parameter)
	{
		parameters.put (parameter.name, parameter);

		return;
	}

	public final void clear()
	{
		parameters.clear();
	}
}
