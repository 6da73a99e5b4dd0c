/*
 * Contract for an object tied to a CBusBaseNetwork that can be connected with an enabled flag,
 * exposes its addressing and path data (unit address, groups, applications, hops, tunnel and path
 * flags) and accepts commands and access tokens.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.sys.ObjectSignature;

public interface NetworkHandler {
	public boolean connect(CBusBaseNetwork network, boolean enabled);
	public boolean isActive();
	public CBusBaseNetwork getNetwork();
	public int[] getGroups();
	public int[] getApplications();
	
	public int getUnitAddress();
	public CBusBaseNetwork getParentNetwork();
	public void setNetwork(CBusBaseNetwork network);
	public ObjectSignature getSignature();
	public String getName();
	public int[] getPathHops();
	public int getHopCount();
	public int[] getActiveHops();
	public boolean hasPathFlag();
	public boolean hasTunnelPath();
	public void reset();
	public void sendCommand(int unit, CBusCommand command, int value);
	public boolean process(AccessToken token);
}
