/*
 * Opens the bound network for the caller's listener and reports success as the command result.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.cbus.core.CBusNetworkException;

import java.util.StringTokenizer;

public final class ApplyCommand extends ParameterCallback {
	
	private CBusBaseNetwork network;
	
	public ApplyCommand(CBusBaseNetwork nw) {
		this.network = nw;
	}
	
	@Override
	public final MethodResult execute(StringTokenizer tokenizer, ResponseListener responseListener) {
		try {
			this.network.openNetwork(responseListener);
		} catch (CBusNetworkException e) {
			// A network error becomes a failed result with its message instead of propagating.
			return new MethodResult(e.getMessage());
		}
		return new MethodResult(true);
	}
}
