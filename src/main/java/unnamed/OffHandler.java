/*
 * Runs the Off method: takes the listener's owner, if any, as the originating unit, reads the
 * force flag from the parameters, and reports whether turnOff sent the command.
 */
package unnamed;

import java.util.StringTokenizer;

final class OffHandler extends ParameterCallback
{
	private ApplicationGroup group;

	OffHandler(ApplicationGroup group)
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
		boolean sent = this.group.turnOff(
				unitInfo,
				AddressResolver.isForce(parameters));

		return new MethodResult(sent);
	}
}
