/*
 * Parameter callback that adds no read or write handling of its own.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;

public final class EmptyBinding extends ParameterCallback {
  private CBusBaseNetwork network;

  public EmptyBinding (final CBusBaseNetwork _network)
  {
  }
}
