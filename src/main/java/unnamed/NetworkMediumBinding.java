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
    // Read-only; the value is derived from 'wireless', so it is always one of two labels.
    if (this.network.wireless) {
      this.network.mediumParam.value = "Wireless";
    }
    else {
      this.network.mediumParam.value = "Wired";
    }
  }

}
