/*
 * Reading does nothing; a write calls the network's refreshState only when the quickDetect
 * parameter's new value is true, so writing false has no effect.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;

public final class NetworkRefreshBinding extends ParameterCallback {
  private CBusBaseNetwork network;

  public NetworkRefreshBinding (final CBusBaseNetwork _network)
  {
    super();
    this.network = _network;
  }


  @Override
  public final void onRead ()
  {
  }


  @Override
  public final void onWrite ()
  {
    if (this.network.quickDetectProperty.value) {
      this.network.refreshState();
    }
  }

}
