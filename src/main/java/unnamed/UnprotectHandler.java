/*
 * Runs the UnProtect method by clearing the group's Protected value; it ignores its parameters and
 * always returns true.
 */
package unnamed;

import java.util.StringTokenizer;

final class UnprotectHandler extends ParameterCallback
{
	private ApplicationGroup group;

	UnprotectHandler(ApplicationGroup group)
	{
		this.group = group;
	}

	@Override
	public final MethodResult execute(StringTokenizer parameters,
										ResponseListener listener)
	{
		this.group.protectedParam.value = false;
		return new MethodResult(true);
	}

}
