package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;

public final class NetworkChecksumBinding extends ParameterCallback {
  private CBusBaseNetwork network;

  public NetworkChecksumBinding (final CBusBaseNetwork _network)
  {
    super();
    this.network = _network;
  }


  @Override
  public final void onRead ()
  {
    // Read-only; the value is the network number, read through CBusBaseNetwork.getNetworkNumberOf.
    this.network.nameProperty.value = CBusBaseNetwork.getNetworkNumberOf(this.network);
  }

}
