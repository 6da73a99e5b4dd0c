package unnamed;

import com.brinono.cgate.cbus.core.CBusUnit;
import com.brinono.cgate.sys.expose.ParameterOperationFailedException;

/**
 * Class updates configuration parameters.
*/

public final class ConfigUpdater extends ParameterCallback
{
	private CBusUnit unit;

	public ConfigUpdater(final CBusUnit bUnit)
	{
		super();
		unit = bUnit;
	}

	/**
	 * Copies the unit's configuration into the parameter.
	 */
	@Override
	public final void onRead()
	{
		// Reads copy directly; writes go through setConfig, which may throw.
		unit.configParameter.value = unit.config;
	}

	/**
	 * Stores the parameter value back into the unit.
	 * @throws ParameterOperationFailedException
	 */
	@Override
	public final void onWrite() throws ParameterOperationFailedException
	{
		// Failures from setConfig propagate to the caller as ParameterOperationFailedException.
		unit.setConfig(unit.getAddress(), unit.configParameter.value);
	}

}
