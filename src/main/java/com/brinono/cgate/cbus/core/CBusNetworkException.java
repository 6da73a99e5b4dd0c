/*
 * Network exception built on IGSysException. The public constructors carry only a message,
 * defaulting to "Network Exception". The package-private ones pass an error type, server name,
 * port and description, with an optional object signature.
 */
package com.brinono.cgate.cbus.core;

import com.brinono.cgate.sys.IGSysException;
import com.brinono.cgate.sys.ObjectSignature;

public class CBusNetworkException
  extends IGSysException
{
  private static final long serialVersionUID = -3929103754372400681L;
  
  public CBusNetworkException()
  {
    super("Network Exception");
  }
  
  public CBusNetworkException(String message)
  {
    super(message);
  }
  
  CBusNetworkException(int type, String serverName, int port, String errorDescription)
  {
    // With no signature available, null goes in its place.
    super(null, type, serverName, port, errorDescription);
  }
  
  CBusNetworkException(ObjectSignature sig, int type, String serverName, int port, String errorDescription)
  {
    super(sig, type, serverName, port, errorDescription);
  }
}
