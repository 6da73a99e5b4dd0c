package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.sys.expose.ParameterOperationFailedException;

/**
 * Config task that guards the Interface parameter: the open state is captured on read and checked
 * on write.
 */
public final class InterfaceChangeAction extends ParameterCallback {

	private CBusBaseNetwork owner;
	
	/**
	 * Create the action object.
	 * 
	 * @param owner The network which owns this parameter.
	 */
	public InterfaceChangeAction(CBusBaseNetwork owner) {
		this.owner = owner;
	}
	
	/**
	 * Saves the network's current state for the check made before writing.
	 */
	@Override
	public final void onRead() {
		// Shows the interface address the network holds.
		this.owner.interfaceProperty.value = this.owner.interfaceAddress;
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
		if (this.owner.setInterfaceAddress(this.owner.interfaceProperty.value) == false) {
			throw new ParameterOperationFailedException("can't change Interface while network is open");
		}
	}
}
