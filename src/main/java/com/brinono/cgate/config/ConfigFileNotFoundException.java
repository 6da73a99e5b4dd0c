package com.brinono.cgate.config;

/**
 * Thrown when the configuration file can not be found.
 */
public class ConfigFileNotFoundException
  extends ConfigException
{
  private static final long serialVersionUID = 1876632572181650306L;
  
  /**
   * A ConfigException, so general configuration handlers also catch it.
   */
  public ConfigFileNotFoundException(String message)
  {
    super(message);
  }
}
