package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;

public final class NetworkRevisionBinding extends ParameterCallback {
  private CBusBaseNetwork network;

  public NetworkRevisionBinding (final CBusBaseNetwork _network)
  {
    super();
    this.network = _network;
  }


  @Override
  public final void onRead ()
  {
    // Read-only: with no onWrite, writes do not change the network's sync state.
    this.network.syncStateProperty.value = this.network.syncState;
  }

}
