package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.sys.ObjectSignature;

/**
 * Operations a network handler exposes; sendCommand takes a unit number, the command and its
 * value, and process takes an access token.
 */
public interface NetworkHandler {
	public boolean connect(CBusBaseNetwork network, boolean enabled);
	public boolean isActive();
	public CBusBaseNetwork getNetwork();
	public int[] getGroups();
	
	public int getLevel();
	public CBusBaseNetwork getParentNetwork();
	public void setNetwork(CBusBaseNetwork network);
	public ObjectSignature getSignature();
	public String getName();
	public int[] getAddresses();
	public int getIndex();
	public int[] getValues();
	public boolean isEnabled();
	public boolean isReady();
	public void reset();
	public void sendCommand(int unit, CBusCommand command, int value);
	public boolean process(AccessToken token);
}
