package unnamed;

import java.util.Hashtable;
import java.util.Random;

/**
* ProgramSessions keeps the named programming sessions and controls
* their creation and removal.
*/
public final class ProgramSessions {

  ProgramSessions() {}

//------------------------------------------------------------------------------
// STATIC METHODS
//------------------------------------------------------------------------------

  /**
  * Creates a new program session
  * @param name the session name to be associated with session
  * @param address the Unit address to be programmed
  *
  * @return returns TRUE if the session is created ok. FALSE for any error or
  *         if the session already exists.
  */
  static synchronized boolean create( String name,
                             String address,
                             String project ) {
  // Check that the name is acceptable
    if( !NameUtils.hasValidChars( name ) ) return false;

  // Check name doesn't already exist
    if( sessions.containsKey( name ) ) return false;

 // Lock the unit for programming
    if( !LockManager.refreshLock( address ) ) return false;

  // Create and store the session
    UnitMemory unitMemory = new UnitMemory( name,address,project);
    // From here the session can be found by find and removed by remove.
    sessions.put( name, unitMemory );

    return true;
  }

    /**
     * Returns null if the unit lock cannot be refreshed. Otherwise it returns a new session under
     * a name "temp" plus a number not already in use.
     */
    public static synchronized UnitMemory createTemp(String address,String project) {
        UnitMemory recUnitMemory=null;
        // Lock the unit for programming
        if( !LockManager.refreshLock( address ) ) return null;
        
        Random ran = new Random();
 
        boolean created=false;
        // The loop tries random names until one is unused. The whole method is synchronized, so no
        // other create can take the same name in between.
        while(!created)  {
           // Math.abs(Integer.MIN_VALUE) stays negative, so a name with a minus sign is possible.
           String name="temp"+Integer.toString(Math.abs(ran.nextInt()));
           if( !sessions.containsKey( name ) ) {
               recUnitMemory = new UnitMemory(name, address, project);
               sessions.put(name, recUnitMemory);
               created=true;
           }
        }
        return recUnitMemory;
    }

  /**
  * Removes an existing session, with a given name, from this object's
  * collection
  * @param name the session name to be associated with session
  *
  * @return returns TRUE if the session was removed. FALSE for an invalid
  *         name or if the session does not exist.
  */
  public static synchronized boolean remove( String name ) {
  // Check that the name is acceptable
    if( !NameUtils.hasValidChars( name ) ) return false;

  // Remove the session if it exists
    Object ob = sessions.remove( name );
    // Returns true only when a session under this name existed and was removed.
    if( ob != null ) return true;
    return false;
  }

//------------------------------------------------------------------------------
// PACKAGE METHODS
//------------------------------------------------------------------------------

  static Hashtable<String,UnitMemory> getSessions() {
    // This hands back the shared table itself, and callers that change it bypass the synchronized
    // methods.
    return sessions;
  }

  /**
   * A lookup that is not synchronized, and it returns null when the name is null or unknown.
   */
  static UnitMemory find( String name ) {
  // Reject null names
     if( name == null ) return null;

  // Retrieve and return specifed session
     return sessions.get( name );
  }

//------------------------------------------------------------------------------
// STATIC VARIABLES
//------------------------------------------------------------------------------

    /** Hashtable of all existing sessions.
        The hashkey is the session name */
   private static Hashtable<String,UnitMemory> sessions = new Hashtable<String, UnitMemory>();
}
