/*
 * Runs the unit's first lookup read under the context taken from the response listener. It returns
 * the value wrapped in a MethodResult and does not read the tokenizer.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusUnit;

import java.util.StringTokenizer;

/**
 * Invokes the unit's first lookup read.
 */
public final class ReadFirstLookupTask extends ParameterCallback {
	private CBusUnit unit;

	public ReadFirstLookupTask(CBusUnit unit) {
		super();
		this.unit = unit;
	}

	@Override
	public final MethodResult execute(StringTokenizer param,
			ResponseListener l) {
		return new MethodResult(this.unit.readFirstLookup(ManagedObject.getContext(l)));
	}
}
