/*
 * Command that ignores its parameters and calls runDefaultApplication with true on the bound
 * network; unless that throws MethodNotFoundException, the result reports success.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.sys.expose.MethodNotFoundException;

import java.util.StringTokenizer;

public final class EnableCommand extends ParameterCallback {
	
	private CBusBaseNetwork network;

	public EnableCommand(CBusBaseNetwork nw) {
		this.network = nw;
	}
	
	@Override
	public final MethodResult execute(StringTokenizer tokenizer, ResponseListener listener) throws MethodNotFoundException {
		this.network.runDefaultApplication(true, listener);
		return new MethodResult(true);
	}
}
