/*
 * Runs the unit's block lookup read with the fixed argument 9, under the context taken from the
 * response listener. It wraps the result in a MethodResult and does not read the tokenizer.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusUnit;

import java.util.StringTokenizer;

/**
 * Invokes the unit's block lookup read with block nine.
 */
public final class ReadBlockLookupTask extends ParameterCallback  {
	
	private CBusUnit unit;

	public ReadBlockLookupTask(CBusUnit unit) {
		super();
		this.unit = unit;
	}

	@Override
	public final MethodResult execute(StringTokenizer param,
			ResponseListener l) {
		return new MethodResult(unit.readBlockLookup(ManagedObject.getContext(l),
				9));
	}
}
