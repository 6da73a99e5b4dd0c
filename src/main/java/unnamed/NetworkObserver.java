/*
 * Observable subclass built from a network and a marker byte.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;

import java.util.Observable;

public final class NetworkObserver extends Observable {
	
	/**
	 * Sets the changed status without notifying the observers
	 */
	@Override
	public final void setChanged() {
		// Public so outside code can set the flag notifyObservers needs before reaching observers.
		super.setChanged();
	}
	
	private CBusBaseNetwork network;
	
	private NetworkObserver(CBusBaseNetwork nw) {
	}

	public NetworkObserver(CBusBaseNetwork nw, byte marker) {
		this(nw);
	}
}
