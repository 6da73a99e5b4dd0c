package unnamed;

import com.brinono.cgate.cbus.core.CBusUnit;

/**
 * Class updates the unit's first value parameter.
*/

public final class PrimaryValueUpdater extends ParameterCallback
{
	private CBusUnit unit;

	public PrimaryValueUpdater(final CBusUnit bUnit)
	{
		super();
		unit = bUnit;
	}

	// read only, has no use for other actions

	/**
	 * Copies the first entry of the unit's values.
	 */
	@Override
	public final void onRead()
	{
		// Throws if the unit has no values; the entry is copied on every read.
		unit.firstValueParameter.value = unit.values[0];
	}

}
