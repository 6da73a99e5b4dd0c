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
    // Copies the default application between the parameter and the network in both directions.
    this.network.defaultApplicationProperty.value =  this.network.defaultApplication;
  }


  @Override
  public final void onWrite ()
  {
    this.network.defaultApplication = this.network.defaultApplicationProperty.value;
  }
}
