package unnamed;

import com.brinono.cgate.cbus.core.CBusUnit;

/**
 * Class updates a parameter that is only set when the unit has a value.
*/

public final class ConditionalUpdater extends ParameterCallback
{
	private CBusUnit unit;

	public ConditionalUpdater(final CBusUnit bUnit)
	{
		super();
		unit = bUnit;
	}

	/**
	 * Copies the value, or -1 when the unit has none.
	 */
	@Override
	public final void onRead()
	{
		// Parameter readers get -1 as the marker for no value.
		if (unit.hasConditionalValue)
		{
			unit.conditionalParameter.value = unit.conditionalValue;
		}
		else
		{
			unit.conditionalParameter.value = -1;
		}
	}

}
