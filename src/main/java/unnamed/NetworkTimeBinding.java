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
    // The time parameter is backed by the network's 'mode' field, the same one
    // TransmitterModeBinding uses.
    this.network.timeParam.value =  this.network.mode;
  }


  @Override
  public final void onWrite ()
  {
    this.network.mode = this.network.timeParam.value ;
  }
}
