package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.sys.expose.ParameterOperationFailedException;

/**
 * Same guard as for Interface, but with its own saved state so the two parameters do not overwrite
 * each other's snapshot.
 */
public final class InterfaceAddressChangeAction extends ParameterCallback {

	private CBusBaseNetwork owner;
	
	/**
	 * Create the action object.
	 * 
	 * @param owner The network which owns this parameter.
	 */
	public InterfaceAddressChangeAction(CBusBaseNetwork owner) {
		this.owner = owner;
	}
	
	/**
	 * Saves the network's current state for the check made before writing.
	 */
	@Override
	public final void onRead() {
		// Shows the interface address the network holds.
		this.owner.interfaceAddressProperty.value = this.owner.interfaceAddress;
	}
	
	/**
	 * Refuses the change while the network does not allow it.
	 * 
	 * @throws ParameterOperationFailedException if the configuration cannot be
	 * changed
	 */
	@Override
	public final void onWrite() throws ParameterOperationFailedException {
		// The network refuses a different address while its interface is not closed.
		if (this.owner.setInterfaceAddress(this.owner.interfaceAddressProperty.value) == false) {
			throw new ParameterOperationFailedException("can't change InterfaceAddress while network is open");
		}
	}
}
