/*
 * Runs the On method: takes the listener's owner, if any, as the originating unit, reads the force
 * flag from the parameters, and reports whether turnOn sent the command.
 */
package unnamed;

import java.util.StringTokenizer;

final class OnHandler extends ParameterCallback
{
	private ApplicationGroup group;

	OnHandler(ApplicationGroup group)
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
		boolean sent = this.group.turnOn(
				unitInfo,
				AddressResolver.isForce(parameters));

		return new MethodResult(sent);
	}
}
