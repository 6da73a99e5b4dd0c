package unnamed;

import com.brinono.cgate.cbus.core.CBusUnit;

/**
 * Class updates the unit's current value parameter.
*/

public final class ValueUpdater extends ParameterCallback
{
	private CBusUnit unit;

	public ValueUpdater(final CBusUnit bUnit)
	{
		super();
		unit = bUnit;
	}

	/**
	 * Copies the unit's current value into the parameter.
	 */
	@Override
	public final void onRead()
	{
		// Copies on every read, so the parameter is only as fresh as currentValue.
		unit.currentValueParameter.value = unit.currentValue;
	}
}
