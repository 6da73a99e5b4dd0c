package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.cbus.core.CBusNetworkException;

import java.util.StringTokenizer;

/**
 * Command that closes the bound network; a CBusNetworkException becomes a failed result carrying
 * its message instead of propagating.
 */
public final class CloseNetworkCommand extends ParameterCallback {
	
	private CBusBaseNetwork network;

	public CloseNetworkCommand(CBusBaseNetwork nw) {
		this.network = nw;
	}
	
	@Override
	public final MethodResult execute(StringTokenizer parameters, ResponseListener responseListener) {
		// Only CBusNetworkException becomes a failed result; any other exception reaches the
		// caller.
		try {
			this.network.closeNetwork(responseListener);
		} catch (CBusNetworkException e) {
			// The failed result carries the exception's message as its text.
			return new MethodResult(e.getMessage());
		}
		return new MethodResult(true);

	}
}
