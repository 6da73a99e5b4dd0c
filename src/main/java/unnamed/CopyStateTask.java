package unnamed;

import com.brinono.cgate.cbus.core.CBusUnit;

/**
 * Copies the unit's state into its state parameter.
 */
public final class CopyStateTask extends ParameterCallback {
	private CBusUnit unit;

	public CopyStateTask(CBusUnit unit) {
		super();
		this.unit = unit;
	}

	@Override
	public final void onRead() {
		this.unit.stateParam.value = this.unit.state;
	}
}
