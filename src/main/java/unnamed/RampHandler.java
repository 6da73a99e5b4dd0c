/*
 * Runs the Ramp method, reading the level, then the time, then the force flag from the parameters
 * in that order. It passes them, with the listener's owner if any, to rampTo and returns whether
 * the command was sent. A NumberFormatException while parsing becomes a MethodParameterException.
 */
package unnamed;

import com.brinono.cgate.sys.expose.MethodParameterException;

import java.util.StringTokenizer;

final class RampHandler extends ParameterCallback
{
	private ApplicationGroup group;

	RampHandler(ApplicationGroup group)
	{
		this.group = group;
	}

	@Override
	public final MethodResult execute(StringTokenizer parameters,
										ResponseListener listener)
			throws MethodParameterException
	{
		CBusUnitInfo unitInfo = null;
		if (listener != null)
		{
			unitInfo = listener.getOwner();
		}

		try
		{
			int level = AddressResolver.nextLevel(parameters);
			int time = AddressResolver.parseTime(parameters, true);
			boolean force = AddressResolver.isForce(parameters);
			return new MethodResult(this.group.rampTo(level, time, force, unitInfo));
		} catch (NumberFormatException nfe)
		{
			throw new MethodParameterException("Bad parameter to Ramp");
		}
	}
}
