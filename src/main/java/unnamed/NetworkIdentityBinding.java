package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;

public final class NetworkIdentityBinding extends ParameterCallback {
  private CBusBaseNetwork network;

  public NetworkIdentityBinding (final CBusBaseNetwork _network)
  {
    super();
    this.network = _network;
  }


  @Override
  public final void onRead ()
  {
    // Rebuilt on each read as the state name and sync state joined by a plus sign.
    this.network.xStateProperty.value = new StringBuilder().append(this.network.getStateName()).append("+").append(this.network.syncState).toString();
  }

}
