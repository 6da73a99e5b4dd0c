/*
 * Wraps a Vector of ManagedObject entries that can be built empty, from one object, or from the
 * values of a Hashtable, then appended to, enumerated, counted and read by index. The constructors
 * and add drop null entries; the public events field is the same Vector, so writes made through it
 * bypass that check.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class EntityList {

  public Vector <ManagedObject> events;

  public EntityList() {
    events = new Vector<ManagedObject>();
  }//constructor-------------------------------------------------------------------------------------------------------

  public EntityList( final ManagedObject e ) {
    this();

    if( e != null )
    events.add( e );
  }//constructor/1-----------------------------------------------------------------------------------------------------

  @SuppressWarnings({"unchecked"})
  public EntityList( final Hashtable<String, ManagedObject> h ) {
    this();

    // Copies only the Hashtable's values, in its enumeration order, which need not match the order
    // they were put in.
    for( final Enumeration e = h.elements(); e.hasMoreElements(); )
      events.add( (ManagedObject)e.nextElement() );

  }//constructor/1-----------------------------------------------------------------------------------------------------

  public final void add( final ManagedObject e ) {
    if( e != null )
    events.add( e );
  }//add---------------------------------------------------------------------------------------------------------------

  public final Enumeration <ManagedObject> elements() {
      return( events.elements() );
  }//elements----------------------------------------------------------------------------------------------------------

  public final int size() {
    return( events.size() );
  }//size--------------------------------------------------------------------------------------------------------------

  public final ManagedObject get( final int index ) {
    // As with Vector.elementAt, an index outside 0..size()-1 throws
    // ArrayIndexOutOfBoundsException.
    return( events.elementAt( index ) );
  }//get---------------------------------------------------------------------------------------------------------------

}//class EntityList----------------------------------------------------------------------------------------------
