package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;

public final class NetworkPowerBinding extends ParameterCallback {
  private CBusBaseNetwork network;

  public NetworkPowerBinding (final CBusBaseNetwork _network)
  {
    super();
    this.network = _network;
  }


  @Override
  public final void onRead ()
  {
    // Copies the power flag between the parameter and the network in both directions.
    this.network.powerParam.value = this.network.powerFlag;
  }


  @Override
  public final void onWrite ()
  {
    this.network.powerFlag = this.network.powerParam.value;
  }

}
