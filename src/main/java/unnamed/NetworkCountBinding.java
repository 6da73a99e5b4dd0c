package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;

public final class NetworkCountBinding extends ParameterCallback {
  private CBusBaseNetwork network;

  public NetworkCountBinding (final CBusBaseNetwork _network)
  {
    super();
    this.network = _network;
  }


  @Override
  public final void onRead ()
  {
    // Read-only: with no onWrite, writes do not change the network's interface type.
    this.network.typeProperty.value = this.network.interfaceType;
  }

}
