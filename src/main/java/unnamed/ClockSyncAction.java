package unnamed;

import com.brinono.cgate.CGateManager;

/**
 * Config task whose read refreshes the manager's version value from the clock.
 */
public final class ClockSyncAction extends ParameterCallback {

	private CGateManager owner;
	
	/**
	 * Create the action object.
	 * 
	 * @param owner The manager which owns this parameter.
	 */
	public ClockSyncAction(CGateManager owner) {
		this.owner = owner;
	}
	
	/**
	 * Stores the current clock value in the manager when the value is read.
	 */
	@Override
	public final void onRead() {
		// Every read overwrites the stored value, so callers see the clock value at the moment of
		// reading.
		this.owner.version.value = Clock.getVersion();
	}
}
