package unnamed;

import com.brinono.cgate.cbus.core.CBusUnit;

/**
 * Copies the unit's level into its level parameter.
 */
public final class CopyLevelTask extends ParameterCallback {

	private CBusUnit unit;

	public CopyLevelTask(CBusUnit unit) {
		super();
		this.unit = unit;
	}

	@Override
	public final void onRead() {
		this.unit.levelParam.value=this.unit.level;
	}
}
