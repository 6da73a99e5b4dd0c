package unnamed;

import java.util.Properties;

/**
* Base class of the server's configurable components; new instances start in state 1.
*/

public class ConfigurableComponent extends ManagedObject
{

  private Properties p;
  public String name;

  /**
   * New components start in state 1 until something else changes the state.
   */
  public ConfigurableComponent()
  {
    super();
    new Properties();
    // Sets the inherited state directly, after the ManagedObject constructor has run.
    super.state = 1;
  }//constructor-------------------------------------------------------------------------------------------------------------
}//class ConfigurableComponent-------------------------------------------------------------------------------------------------------
