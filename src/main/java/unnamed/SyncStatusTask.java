package unnamed;

import com.brinono.cgate.cbus.core.CBusUnit;

/**
 * Copies the unit's status to and from its status parameter.
 */
public final class SyncStatusTask extends ParameterCallback {

	private CBusUnit unit;
	
	public SyncStatusTask(CBusUnit unit) {
		super();
		this.unit = unit;
	}

	@Override
	public final void onRead() {
		// Read is skipped without an address, but write always copies back.
		if (this.unit.address != null) {
			this.unit.statusParam.value = this.unit.status;
		}
	}

	@Override
	public final void onWrite() {
		this.unit.status = this.unit.statusParam.value;
	}
}
