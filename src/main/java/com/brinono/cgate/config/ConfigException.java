package com.brinono.cgate.config;

/**
 * Base checked exception for configuration operations; it carries only a message.
 */
public class ConfigException
  extends Exception
{
  private static final long serialVersionUID = 4590918294016240934L;
  
  /**
   * Catching this also catches the not-found, unknown-parameter and not-different subclasses.
   */
  public ConfigException(String message)
  {
    super(message);
  }
}
