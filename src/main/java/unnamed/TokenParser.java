package unnamed;

import com.brinono.cgate.cbus.core.CBusUnit;

import java.util.StringTokenizer;

/**
 * Class runs a unit method in the caller's context.
*/

public final class TokenParser extends ParameterCallback
{
	private CBusUnit unit;

	public TokenParser(final CBusUnit bUnit)
	{
		super();
		unit = bUnit;
	}

	/**
	 * Runs the unit method for the given source.
	 * @param token
	 * @param source
	 * @return result of the method
	 */
	@Override
	public final MethodResult execute(final StringTokenizer token, final ResponseListener source)
	{
		// The tokens are ignored; only the context from source reaches the unit method.
		return new MethodResult(CBusUnit.runMethod(unit, ManagedObject.getContext(source)));
	}

}
