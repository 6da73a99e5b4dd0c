package unnamed;

import com.brinono.cgate.config.ConfigUnknownParameterException;
import com.brinono.cgate.sys.SysEvent;

/** Used for deriving the values of configuration parameters. */
public final class ConfigUtil {

  /**
  * Allows access to the config store, loading it on first use.
  * @param configParameter the wanted configuration parameter.
  * @param defaultValue value returned when the parameter is unknown or has no value.
  * @return value if found, defaultValue if not.
  *
  */
  public static String getConfigValue(String configParameter, String defaultValue)
  {
    String value;
    try
    {
      // Loads the shared store lazily, the first time parameters is found null.
      ConfigStore store = ConfigStore.instance;
      if( store.parameters == null )
        store.init();
      value = store.parameters.getValue( configParameter );
    }//try


    catch( ConfigUnknownParameterException e )
    {
      // An unknown parameter is reported as system event 799 and then treated like a missing
      // value.
      SysEvent.log( 8, 799, null,
          "config parameter " + configParameter + " not found" );
      return( defaultValue );
    }//catch

    // A parameter that is known but has no value also falls back to the default.
    return( value == null? defaultValue: value );
  }//getConfigValue/2-------------------------------------------------------------------------------------------------------

  /**
  * Allows access to the config store.
  * @param configParameter the wanted configuration parameter.
  * @return value if found, null if not.
  *
  */
  public static String getConfigValue(String configParameter)
  {
    // Passes null as the default, so the result is null both when the parameter is unknown and
    // when it has no value.
    return( ConfigUtil.getConfigValue(configParameter, null) );
  }//getConfigValue/1

}//class-------------------------------------------------------------------------------------------------------------------------------
