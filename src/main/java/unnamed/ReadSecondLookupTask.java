/*
 * Runs the unit's second lookup read under the context taken from the response listener. It
 * returns the value wrapped in a MethodResult and does not read the tokenizer.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusUnit;

import java.util.StringTokenizer;

/**
 * Invokes the unit's second lookup read.
 */
public final class ReadSecondLookupTask extends ParameterCallback {
	private CBusUnit unit;

	public ReadSecondLookupTask(CBusUnit unit) {
		super();
		this.unit = unit;
	}

	@Override
	public final MethodResult execute(StringTokenizer param,
			ResponseListener l) {
		return new MethodResult(this.unit.readSecondLookup(ManagedObject.getContext(l)));
	}
}
