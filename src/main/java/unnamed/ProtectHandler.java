/*
 * Runs the Protect method by setting the group's Protected value to true; it ignores its
 * parameters and always returns true.
 */
package unnamed;

import java.util.StringTokenizer;

final class ProtectHandler extends ParameterCallback
{
	private ApplicationGroup group;

	ProtectHandler(ApplicationGroup group)
	{
		this.group = group;
	}

	@Override
	public final MethodResult execute(StringTokenizer parameters,
										ResponseListener listener)
	{
		this.group.protectedParam.value = true;
		return new MethodResult(true);
	}
}
