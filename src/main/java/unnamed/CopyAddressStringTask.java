/*
 * Fills the unit's address parameter with the address text on each read, and leaves the parameter
 * unchanged while the unit has no address.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusUnit;

/**
 * Get Address as String
 */
public final class CopyAddressStringTask extends ParameterCallback {
	private CBusUnit unit;

	public CopyAddressStringTask(CBusUnit unit) {
		super();
		this.unit = unit;
	}

	@Override
	public final void onRead() {
		if (this.unit.address != null) {
			this.unit.addressParam.value = this.unit.address.toString();
		}
	}
}
