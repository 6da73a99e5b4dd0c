package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;

public final class TransmitterModeBinding extends ParameterCallback {
  private CBusBaseNetwork network;

  public TransmitterModeBinding (final CBusBaseNetwork _network)
  {
    super();
    this.network = _network;
  }


  @Override
  public final void onRead ()
  {
    // Reads true only when retries is 0.
    this.network.fastResponseProperty.value = this.network.retries == 0;
  }


  @Override
  public final void onWrite ()
  {
    // A write sets retries to 0 for true and 2 for false, so any other retry count is lost.
    if (this.network.fastResponseProperty.value) {
      this.network.retries = 0;
    }
    else {
      this.network.retries = 2;
    }
  }

}
