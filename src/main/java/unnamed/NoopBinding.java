/*
 * Callback whose onRead and onWrite are both empty, so its parameter is neither refreshed nor
 * applied.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;

public final class NoopBinding extends ParameterCallback {
  private CBusBaseNetwork network;

  public NoopBinding (final CBusBaseNetwork _network)
  {
    super();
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
