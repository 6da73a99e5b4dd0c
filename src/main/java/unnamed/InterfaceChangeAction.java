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
		// The state seen at read time is what onWrite judges, so a read must happen before a write
		// for the check to be meaningful.
		this.owner.interfaceGuard.savedState = this.owner.openState;
	}
	
	/**
	 * Refuses the change while the network does not allow it.
	 * 
	 * @throws ParameterOperationFailedException if the configuration cannot be
	 * changed
	 */
	@Override
	public final void onWrite() throws ParameterOperationFailedException {
		// The decision is left to the network's canChange rule; this class only supplies the saved
		// state.
		if (this.owner.canChange(this.owner.interfaceGuard.savedState) == false) {
			throw new ParameterOperationFailedException("can't change Interface while network is open");
		}
	}
}
