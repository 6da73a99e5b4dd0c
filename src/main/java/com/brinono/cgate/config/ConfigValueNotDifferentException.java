package com.brinono.cgate.config;

/**
 * Thrown when a configuration value is set to the value it already has.
 */
public class ConfigValueNotDifferentException
  extends ConfigException
{
  private static final long serialVersionUID = -3196725921109904760L;
  
  /**
   * Only a fixed message is possible; no constructor takes a custom one.
   */
  public ConfigValueNotDifferentException()
  {
    super("Config value not different");
  }
}
