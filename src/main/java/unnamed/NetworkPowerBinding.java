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
    // Copies the auto-sync flag between the parameter and the network in both directions.
    this.network.autoSyncProperty.value = this.network.autoSync;
  }


  @Override
  public final void onWrite ()
  {
    this.network.autoSync = this.network.autoSyncProperty.value;
  }

}
