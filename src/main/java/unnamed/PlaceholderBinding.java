/*
 * Overrides onRead and onWrite with empty bodies, so reading or writing its parameter touches no
 * network state.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;

public final class PlaceholderBinding extends ParameterCallback {
  private CBusBaseNetwork network;

  public PlaceholderBinding (final CBusBaseNetwork _network)
  {
  }


  @Override
  public final void onRead ()
  {
  }


  @Override
  public final void onWrite ()
  {
  }

}
