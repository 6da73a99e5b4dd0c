package unnamed;

import com.brinono.cgate.cbus.core.CBusUnit;

/**
 * Class keeps the unit's state parameter and state in step.
*/

public final class StateSnapshotUpdater extends ParameterCallback
{
	private CBusUnit unit;

	public StateSnapshotUpdater(final CBusUnit bUnit)
	{
		super();
		unit = bUnit;
	}

	/**
	 * Copies the unit's state into the parameter.
	 */
	@Override
	public final void onRead()
	{
		// onRead and onWrite copy in opposite directions, so state and parameter stay equal.
		unit.stateParameter.value = unit.state;
	}

	/**
	 * Copies the parameter back into the unit's state.
	 */
	@Override
	public final void onWrite()
	{
		// Writes set the unit state directly, without sending anything.
		unit.state = unit.stateParameter.value;
	}

}
