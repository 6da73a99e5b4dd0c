/*
 * On read, sets the Type value to "area" when the group's active flag is set, otherwise to
 * "group".
 */
package unnamed;

final class TypeUpdater extends ParameterCallback
{
	private ApplicationGroup group;

	TypeUpdater(ApplicationGroup group)
	{
		this.group = group;
	}

	@Override
	public final void onRead()
	{
		this.group.typeParam.value = this.group.active ? "area" : "group";
	}

}
