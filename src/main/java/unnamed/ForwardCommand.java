/*
 * Passes the parameters and listener to the bound network's unravel method and wraps its boolean
 * as the command result.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;

import java.util.StringTokenizer;

public final class ForwardCommand extends ParameterCallback {
	
	private CBusBaseNetwork network;
	
	public ForwardCommand(CBusBaseNetwork nw) {
		this.network = nw;
	}
	
	@Override
	public final MethodResult execute(StringTokenizer parameters, ResponseListener responseListener) {
		return new MethodResult(this.network.unravel(parameters, responseListener));
	}
}
