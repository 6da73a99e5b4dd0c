package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;

public final class NetworkFlagBinding1 extends ParameterCallback {
  private CBusBaseNetwork network;

  public NetworkFlagBinding1 (final CBusBaseNetwork _network)
  {
    super();
    this.network = _network;
  }


  @Override
  public final void onRead ()
  {
    // Read-only; the value is computed by CBusBaseNetwork.flag for index 1.
    this.network.flag1Param.value = CBusBaseNetwork.flag(this.network, 1);
  }

}
