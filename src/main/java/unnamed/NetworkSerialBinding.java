package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;

public final class NetworkSerialBinding extends ParameterCallback {
  private CBusBaseNetwork network;

  public NetworkSerialBinding (final CBusBaseNetwork _network)
  {
    super();
    this.network = _network;
  }


  @Override
  public final void onRead ()
  {
    // Read-only: with no onWrite, writes do not change the network's sync sub-state.
    this.network.syncSubStateProperty.value = this.network.syncSubState;
  }

}
