/*
 * Declares what a source of configuration parameters supplies: its ConfigValues set, lookup of
 * single items, and setting or removing values by name, with exceptions for unknown names or an
 * unchanged value.
 */
package unnamed;

import com.brinono.cgate.config.ConfigUnknownParameterException;
import com.brinono.cgate.config.ConfigValueNotDifferentException;

/**
 * A simple interface for objects that provide configuration parameters.
 */

public interface ConfigProvider
{
	public ConfigValues getContext();

	public ConfigItem getConfigParameter (String name);

	public void setConfigValue (String name, String value)
		throws ConfigUnknownParameterException,
		ConfigValueNotDifferentException;

	public void removeConfigParameter (String name)
		throws ConfigUnknownParameterException;
}
