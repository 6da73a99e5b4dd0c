/*
 * Recomputes unitsNewProperty from the network's status lookup on every read; with no onWrite
 * override, a value written to the parameter is not passed to the network.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;

public final class NetworkFlagBinding extends ParameterCallback {
  private CBusBaseNetwork network;

  public NetworkFlagBinding (final CBusBaseNetwork _network)
  {
    super();
    this.network = _network;
  }


  @Override
  public final void onRead ()
  {
    // Read-only; the value is computed by CBusBaseNetwork.getUnitAddressesWithStatusOf for status 0.
    this.network.unitsNewProperty.value = CBusBaseNetwork.getUnitAddressesWithStatusOf(this.network, 0);
  }

}
