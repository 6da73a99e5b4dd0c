package unnamed;

import com.brinono.cgate.cbus.core.CBusUnit;

/**
 * Copies the unit's type into its type parameter.
 */
public final class CopyTypeTask extends ParameterCallback {

	private CBusUnit unit;

	public CopyTypeTask(CBusUnit unit) {
		super();
		this.unit = unit;
	}

	@Override
	public final void onRead() {
		this.unit.typeParam.value = this.unit.type;
	}
}
