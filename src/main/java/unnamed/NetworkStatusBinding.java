/*
 * Exposes the network's next sync date through nextSyncTimeProperty, using the network's getter on
 * read and its setter on write.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;

public final class NetworkStatusBinding extends ParameterCallback {
  private CBusBaseNetwork network;

  public NetworkStatusBinding (final CBusBaseNetwork _network)
  {
    super();
    this.network = _network;
  }


  @Override
  public final void onRead ()
  {
    // Fetched afresh on each read, so a written value shows back only as getNextSyncDate returns
    // it.
    this.network.nextSyncTimeProperty.value = this.network.getNextSyncDate();
  }


  @Override
  public final void onWrite ()
  {
    // Writes go through setNextSyncDate rather than a direct field assignment.
    this.network.setNextSyncDate(this.network.nextSyncTimeProperty.value);
  }


}
