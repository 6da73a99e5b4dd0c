package com.brinono.cgate.config;

/**
 * Thrown when a configuration parameter name is not known.
 */
public class ConfigUnknownParameterException
  extends ConfigException
{
  private static final long serialVersionUID = -6921692654056874783L;
  
  /**
   * The no-argument form uses a fixed message when the parameter name is not reported.
   */
  public ConfigUnknownParameterException()
  {
    super("Unknown config parameter");
  }
  
  public ConfigUnknownParameterException(String message)
  {
    super(message);
  }
}
