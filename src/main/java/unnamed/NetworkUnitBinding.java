package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;

public final class NetworkUnitBinding extends ParameterCallback {
  private CBusBaseNetwork network;

  public NetworkUnitBinding (final CBusBaseNetwork _network)
  {
    super();
    this.network = _network;
  }


  @Override
  public final void onRead ()
  {
    // Copies the unit value between the parameter and the network in both directions.
    this.network.unitParam.value =  this.network.unit;
  }


  @Override
  public final void onWrite ()
  {
    this.network.unit = this.network.unitParam.value;
  }
}
