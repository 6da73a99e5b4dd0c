/*
 * Runs the TerminateRamp method: takes the listener's owner, if any, as the originating unit and
 * returns whether sendTerminateRamp sent the command with the parsed force flag.
 */
package unnamed;

import java.util.StringTokenizer;

final class TerminateRampHandler extends ParameterCallback
{
	private ApplicationGroup group;

	TerminateRampHandler(ApplicationGroup group)
	{
		this.group = group;
	}

	@Override
	public final MethodResult execute(StringTokenizer parameters,
										ResponseListener listener)
	{
		CBusUnitInfo unitInfo = null;
		if (listener != null)
		{
			unitInfo = listener.getOwner();
		}

		return new MethodResult(
				this.group.sendTerminateRamp(
						unitInfo,
						AddressResolver.isForce(parameters)));
	}

}
