/*
 * Links the Level parameter to the group: a read copies the tracked level in, and a write sends an
 * unforced zero-time ramp.
 */
package unnamed;

final class LevelHandler extends ParameterCallback
{
	private ApplicationGroup group;

	LevelHandler(ApplicationGroup group)
	{
		this.group = group;
	}

	@Override
	public final void onRead()
	{
		this.group.levelParam.value = this.group.getLevel();
	}

	@Override
	public final void onWrite()
	{
		this.group.rampTo(this.group.levelParam.value, 0, false, null);
	}
}
