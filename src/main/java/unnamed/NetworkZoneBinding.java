package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;

public final class NetworkZoneBinding extends ParameterCallback {
  private CBusBaseNetwork network;

  public NetworkZoneBinding (final CBusBaseNetwork _network)
  {
    super();
    this.network = _network;
  }


  @Override
  public final void onRead ()
  {
    // Read-only: with no onWrite, writes do not change the network's orphaned-reply count.
    this.network.lspProperty.value = this.network.orphanedReplies;
  }
}
