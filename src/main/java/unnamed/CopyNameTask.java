package unnamed;

import com.brinono.cgate.cbus.core.CBusUnit;

/**
 * Copies the unit's name into its name parameter.
 */
public final class CopyNameTask extends ParameterCallback {

	private CBusUnit unit;

	public CopyNameTask(CBusUnit unit) {
		super();
		this.unit = unit;
	}

	@Override
	public final void onRead() {
		this.unit.nameParam.value = this.unit.name;
	}
}
