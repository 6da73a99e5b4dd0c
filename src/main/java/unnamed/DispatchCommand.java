/*
 * Command that hands its remaining parameters and listener to CBusBaseNetwork.rampGroupsOf for the
 * bound network; any MethodException propagates, otherwise the result always reports success.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.sys.expose.MethodException;

import java.util.StringTokenizer;

public final class DispatchCommand extends ParameterCallback {
	
	private CBusBaseNetwork network;

	public DispatchCommand(CBusBaseNetwork nw) {
		this.network = nw;
	}
	
	@Override
	public final MethodResult execute(StringTokenizer parameters, ResponseListener responseListener) throws MethodException {
		CBusBaseNetwork.rampGroupsOf(this.network, parameters, responseListener);
		return new MethodResult(true);
	}
}
