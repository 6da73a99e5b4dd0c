package unnamed;

import com.brinono.cgate.cbus.core.CBusUnit;

/**
 * Class updates field parameters.
 * Read only.
 */

public final class FieldUpdater extends ParameterCallback
{
	private CBusUnit unit;

	public FieldUpdater(final CBusUnit unit)
	{
		super();
		this.unit = unit;
	}

	// read only, has no use for other actions
	@Override
	public final void onRead()
	{
		// Copies on every read; writes are not handled.
		unit.fieldParameter.value = unit.fieldValue;
	}

}
