/*
 * Implements the dbaddsafe command, which creates one new child element under a parent that must
 * resolve to exactly one object in the tag database. execute() reads the parent address and field
 * name, then finds the database, the single parent and its Castor class descriptor. It asks that
 * field's handler for a new instance. TaggedCBusEntityType children also need an address and a tag
 * name, checked before being set; OIDType children get a freshly generated OID. The child is then
 * attached, indexes are rebuilt, the change is logged and the reply is set.
 */
package unnamed;

import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;
import com.brinono.cgate.tag.TagAddressException;
import com.brinono.cgate.tag.model.OIDType;
import com.brinono.cgate.tag.model.TaggedCBusEntityType;

import java.util.StringTokenizer;
import java.util.Vector;

import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.XMLClassDescriptor;
import org.exolab.castor.xml.XMLFieldDescriptor;

/**
 * <code>dbaddsafe</code> command. Adds a new child element below a parent element that must be
 * addressed uniquely.
 */
public final class DbAddSafeCommand extends   AbstractCommand {


  private   Object result = null;
  /** Command result. */
  private   Object getResult() {
              return( result );
  }//--------------------------------------------------------------------------------------------------------------------------------

  /** Public constructor. */
  public DbAddSafeCommand() {
    super();
    // Running this command requires access level 3; the constructor also registers this instance
    // under the command word dbaddsafe.
    accessChecker = new AccessLevel( 3 );
    CommandRegistry.registerCommand( "dbaddsafe", this );
  }//--------------------------------------------------------------------------------------------------------------------------------

  /**
   * Handles <code>dbaddsafe</code> command.
   *
   * @param accessConfig accessConfig
   * @param command command
   * @param responseListener response listener
   * @return always false
   */

  @Override
  @SuppressWarnings("unchecked")
  public final boolean execute(
    final AccessContext accessConfig,
    final StringTokenizer command,
    final Response responseListener
    )
  {
    String parentAddress;

    // Arguments are consumed in order: parent address, field name, then, for tagged entity types
    // only, an address token and a tag name read from the remainder.
    if( (parentAddress = nextArgument( command )) == null )
    {
      sendBadRequest( responseListener );
      return( false );
    }

    String tagName;

    if( (tagName = nextArgument( command )) == null )
    {
      sendBadRequest( responseListener );
      return( false );
    }


    CGateTagDatabase database;

    if( (database = TagDatabaseRegistry.resolveDatabase( accessConfig.getPrincipal(), parentAddress )) == null )
    {
      replyNoTagDatabase( responseListener );
      return( false );
    }


    final Vector objects = new Vector();
    final Vector descriptors = new Vector();

    try
    {
      // collectObjects fills the two vectors in parallel with objects and class descriptors for
      // the address; an address that fails to resolve is reported as 401 with the exception's
      // message.
      database.collectObjects( parentAddress, objects, descriptors );
    }//try


    catch( TagAddressException se )
    {
      responseListener.setPendingReply( 401, se.getMessage() );
      return( false );
    }//catch


    // An address matching two or more parents, or none, is refused here, so the new element is
    // only ever added to objects.get(0) when that is the sole match.
    if( (objects.size() != 1) || (descriptors.size() != 1) )
    {
      responseListener.setPendingReply( 401, "Parent address is not unique. Unique parent address required for dbaddsafe" );
      return( false );
    }//if

    Object parent = objects.get( 0 );
    XMLClassDescriptor descriptor;

    if(
      ((descriptor = (XMLClassDescriptor)descriptors.get( 0 )) == null)
      ||(parent == null)
      )
      {
        responseListener.setPendingReply( 401, "Parent element not available" );
        return( false );
      }//if


    Object value;

    try
    {
      XMLFieldDescriptor fieldDescriptor;

      if(
        (fieldDescriptor = descriptor.getFieldDescriptor( tagName, null, null )) == null
        )
      {
        responseListener.setPendingReply( 401, "Unable to add element: Field '" + tagName + "' not found in " + parentAddress + "." );
        return( false );
      }//if


      FieldHandler handler = fieldDescriptor.getHandler();
      // The Castor field handler creates the child object for the named field; setValue further
      // down is the call in this method that attaches it to the parent.
      value = handler.newInstance( parent );


      if( value instanceof TaggedCBusEntityType )
      {
        String address;

        if( (( address = nextArgument( command )) == null) || (address.isEmpty()) )
        {
          responseListener.setPendingReply( 401, "Element address is required for this type" );
          return( false );
        }//if

        String name;

        // The tag name is read after the address; a missing or empty value is refused with its own
        // 401 message, as a missing address is.
        if( ((name = readRemainder( command )) == null) || (name.isEmpty()) )
        {
          responseListener.setPendingReply( 401, "Element tag name is required for this type" );
          return( false );
        }//if


        boolean ok;


        // When parseBoolean(tagName) is true the address must also pass validateElementAddress;
        // this branch itself sets no reply and only marks ok false.
        if( parseBoolean( tagName ) && !validateElementAddress( address, responseListener ) )
        {
          ok = false;
        }//if security

        else
        if(
          (tagName.equals( "Level" ) || tagName.equals( "Group" ))
          &&(parent instanceof TaggedCBusEntityType)
          &&((TaggedCBusEntityType)parent).getAddress().equals( "255" )
          )
        {
          // A parent tagged entity whose address is "255" can't take Level or Group children; for
          // example adding Level under such a parent replies "Can't add levels to Group 255".
          if( tagName.equals( "Level" ) )
          responseListener.setPendingReply( 401, "Can't add levels to Group 255" );

          else
          responseListener.setPendingReply( 401, "Can't add groups to Application 255" );

          ok = false;
        }//if level or group 255

        else
        {
          // && short-circuits, so checkTagNameUnused runs only after checkAddressUnused has
          // returned true.
          ok = checkAddressUnused( database, parent, address, responseListener ).booleanValue()
            && checkTagNameUnused( database, parent, name, responseListener ).booleanValue();
        }//else

        if( !ok )
        return( false );


        final TaggedCBusEntityType entity = (TaggedCBusEntityType)value;

        // Address and TagName are set through the database rather than directly on the entity.
        database.setField( entity, "Address", address );
        database.setField( entity, "TagName", name );
      }//if


      if( value instanceof OIDType )
      {
        // Each OIDType element gets a newly generated identifier, indexed against the parent
        // before the element is attached and returned to the client in the 301 reply below.
        String oid = UuidGenerator.generate();
        OIDType entity = (OIDType)value;
        entity.setOID( oid );
        database.indexOid( parent, entity, null );
      }//if

      // Attaching the child and rebuilding indexes are the last steps inside the try, so an
      // exception from either becomes a 401 "Unable to add element" reply.
      handler.setValue( parent, value );
      database.rebuildIndexes();
    }//try


    catch( java.lang.Exception le )
    {
      responseListener.setPendingReply( 401, "Unable to add element: " + le.getMessage() );
      return( false );
    }//catch


    // The change is logged against the parent address only after a successful add; every refusal
    // above returns before this point.
    database.logTagChange( parentAddress, null, null );

    if( value instanceof OIDType )
    {
      OIDType entity = (OIDType)value;
      responseListener.setPendingReply( 301, "OID=" + (entity.getOID()) );
    }//if

    else
    {
      sendOk( responseListener );
    }//else

    result = value;
    // execute returns false on success as well as failure; the outcome is carried by the pending
    // reply and by result.
    return( false );
  }//execute/1--------------------------------------------------------------------------------------------------------------------


  /**
   * Applies in one call the checks execute runs inline for tagged entities: the parseBoolean
   * address check, the Level/Group refusal under a parent with address "255", then unused address
   * and unused tag name. Returns false at the first failing check, setting a 401 reply itself only
   * in the 255 case.
   */
  private Boolean validateNewElement(
    final CGateTagDatabase database,
    final Object parent,
    final String fieldName,
    final String address,
    final String tagName,
    final Response responseListener
    )
  {
    if( parseBoolean( fieldName ) && !validateElementAddress( address, responseListener ) )
    return( false );

    if(
        (fieldName.equals( "Level")||fieldName.equals( "Group" ))
        &&(parent instanceof TaggedCBusEntityType)
        &&((TaggedCBusEntityType)parent).getAddress().equals( "255" )
        )
    {
        if( fieldName.equals( "Level" ) )
            responseListener.setPendingReply( 401, "Can't add levels to Group 255" );

        else
            responseListener.setPendingReply( 401, "Can't add groups to Application 255" );

        return( false );
    }//if level or group 255

    if( !(checkAddressUnused( database, parent, address, responseListener )) )
    return( false );

    if( !(checkTagNameUnused( database, parent, tagName, responseListener )) )
    return( false );


    return( true );
  }//validateNewElement/6

}//class
