/*
 * On each read, copies the txEnabled flag of the network's queues into txEnableProperty, or false
 * when queues is null; no write handler is defined.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;

public final class TransmitterStateBinding extends ParameterCallback {
  private CBusBaseNetwork network;

  public TransmitterStateBinding (final CBusBaseNetwork _network)
  {
    super();
    this.network = _network;
  }


  @Override
  public final void onRead ()
  {
    if (this.network.queues != null)
      this.network.txEnableProperty.value = this.network.queues.txEnabled;
    else this.network.txEnableProperty.value = false;
  }

}
