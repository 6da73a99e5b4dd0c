package unnamed;

/**
* Configurable component that holds a set of configuration values.
*/
public class ContextHolder extends ConfigurableComponent
{

  /**
   * Public field; getContext returns this same object, so callers share it and see each other's
   * changes.
   */
  public ConfigValues context = new ConfigValues();

  public final ConfigValues getContext()
  {
    return( context );
  }//getContext-------------------------------------------------------------------------------------------------------------

}//class ContextHolder-------------------------------------------------------------------------------------------------------
