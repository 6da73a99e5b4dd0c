package com.brinono.cgate.cbus.topology;

/**
 * Checked exception for network topology exploration; it carries only a message.
 */
public class TopologyException
  extends Exception
{
  private static final long serialVersionUID = 6563220388720113258L;
  
  public TopologyException(String message)
  {
    // This extends Exception directly, so it is separate from the PP and patch exceptions. The
    // message is its only detail.
    super(message);
  }
}
