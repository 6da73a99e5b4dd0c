package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;

import java.util.StringTokenizer;

public final class StatusCheckCommand extends ParameterCallback {
	
	private CBusBaseNetwork network;

	public StatusCheckCommand(CBusBaseNetwork nw) {
		this.network = nw;
	}
	
	@Override
	public final MethodResult execute(StringTokenizer parameters, ResponseListener responseListener) {
		// The result mirrors syncNetwork, which runs in the context taken from the listener.
		boolean success = this.network.syncNetwork(ManagedObject.getContext(responseListener));
		return new MethodResult(success);
	}
}
