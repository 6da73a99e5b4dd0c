package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;

public final class NetworkRouteBinding extends ParameterCallback {
  private CBusBaseNetwork network;

  public NetworkRouteBinding (final CBusBaseNetwork _network)
  {
    super();
    this.network = _network;
  }


  @Override
  public final void onRead ()
  {
    // Keeps the parameter and the network's sync time in step in both directions.
    this.network.syncTimeProperty.value = this.network.syncTime;
  }


  @Override
  public final void onWrite ()
  {
    this.network.syncTime = this.network.syncTimeProperty.value;
  }
}
