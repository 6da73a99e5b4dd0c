package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;

public final class NetworkTimeBinding extends ParameterCallback {
  private CBusBaseNetwork network;

  public NetworkTimeBinding (final CBusBaseNetwork _network)
  {
    super();
    this.network = _network;
  }


  @Override
  public final void onRead ()
  {
    // The Retries parameter is backed by the network's 'retries' field, the same one
    // TransmitterModeBinding (FastResponse) uses.
    this.network.retriesProperty.value =  this.network.retries;
  }


  @Override
  public final void onWrite ()
  {
    this.network.retries = this.network.retriesProperty.value ;
  }
}
