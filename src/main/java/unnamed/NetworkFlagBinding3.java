/*
 * Recomputes unitsErrorProperty from the network's status lookup on every read; with no onWrite
 * override, a value written to the parameter is not passed to the network.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;

public final class NetworkFlagBinding3 extends ParameterCallback {
  private CBusBaseNetwork network;

  public NetworkFlagBinding3 (final CBusBaseNetwork _network)
  {
    super();
    this.network = _network;
  }


  @Override
  public final void onRead ()
  {
    // Read-only; the value is computed by CBusBaseNetwork.getUnitAddressesWithStatusOf for status 3.
    this.network.unitsErrorProperty.value = CBusBaseNetwork.getUnitAddressesWithStatusOf(this.network, 3);
  }

}
