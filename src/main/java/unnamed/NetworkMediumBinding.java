package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;

public final class NetworkMediumBinding extends ParameterCallback {
  private CBusBaseNetwork network;

  public NetworkMediumBinding (final CBusBaseNetwork _network)
  {
    super();
    this.network = _network;
  }


  @Override
  public final void onRead ()
  {
    // Read-only; the value is derived from 'wirelessInterface', so it is always one of two labels.
    if (this.network.wirelessInterface) {
      this.network.networkTypeProperty.value = "Wireless";
    }
    else {
      this.network.networkTypeProperty.value = "Wired";
    }
  }

}
