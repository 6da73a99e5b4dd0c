package unnamed;

import com.brinono.cgate.cbus.core.CBusUnit;

/**
 * Class updates the unit's second value parameter.
*/

public final class SecondValueUpdater extends ParameterCallback
{
	private CBusUnit unit;

	public SecondValueUpdater(final CBusUnit bUnit)
	{
		super();
		unit = bUnit;
	}

	// read only, has no use for other actions
	/**
	 * Copies the second entry of the unit's values.
	 */
	@Override
	public final void onRead()
	{
		// Throws if the unit has fewer than two values.
		unit.secondValueParameter.value = unit.values[1];
	}

}
