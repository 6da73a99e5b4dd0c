/*
 * Abstract managed object whose subclasses react to an event, given its source object, an integer
 * type and unit information.
 */
package unnamed;

public abstract class EventHandler extends ManagedObject
  {

     public abstract void handleEvent(ManagedObject mo,
                                      int type,
                                      CBusUnitInfo unit);

  }
