package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;

public final class NetworkSendTimeBinding extends ParameterCallback {
  private CBusBaseNetwork network;

  public NetworkSendTimeBinding (final CBusBaseNetwork _network)
  {
    super();
    this.network = _network;
  }


  @Override
  public final void onRead ()
  {
    // Reads and writes copy the response delay between the parameter and the network.
    this.network.responseDelayProperty.value = this.network.responseDelay;
  }


  @Override
  public final void onWrite ()
  {
    this.network.responseDelay = this.network.responseDelayProperty.value;
  }
}
