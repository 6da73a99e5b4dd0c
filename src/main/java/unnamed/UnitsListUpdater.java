/*
 * On read, refreshes the Units value with the comma-separated unit addresses built by getUnitIds.
 */
package unnamed;

final class UnitsListUpdater extends ParameterCallback
{
	private ApplicationGroup group;

	UnitsListUpdater(ApplicationGroup group)
	{
		this.group = group;
	}

	@Override
	public final void onRead()
	{
		this.group.unitsParam.value = this.group.getUnitIds();
	}

}
