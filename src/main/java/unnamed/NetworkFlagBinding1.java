/*
 * Recomputes unitsOnlineProperty from the network's status lookup on every read; with no onWrite
 * override, a value written to the parameter is not passed to the network.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;

public final class NetworkFlagBinding1 extends ParameterCallback {
  private CBusBaseNetwork network;

  public NetworkFlagBinding1 (final CBusBaseNetwork _network)
  {
    super();
    this.network = _network;
  }


  @Override
  public final void onRead ()
  {
    // Read-only; the value is computed by CBusBaseNetwork.getUnitAddressesWithStatusOf for status 1.
    this.network.unitsOnlineProperty.value = CBusBaseNetwork.getUnitAddressesWithStatusOf(this.network, 1);
  }

}
