package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;

/**
A C-Bus unit on a network, with a unit address and Name, ShortName,
ClassName and Address parameters.
*/
public class CBusUnit2 extends ConfigurableComponent {

  /*---FIELDS---*/

  /* The C-Bus unit address, in the range 0 to 255. */
  public int unitAddress;

  /* The network this unit belongs to. */
  public CBusBaseNetwork network;


  /** The short name of this unit. */
  public String shortName = "";


  /*---PRIVATE FIELDS---*/
  protected String nameValue = "";


  /*---READ-WRITE PROPERTIES---*/
  /** The name of this object */
  StringParameter nameProperty = new StringParameter("Name", "The name of this object", 2, 3, new NameBinding2(this), "unknown");

  /*---READ ONLY PROPERTIES---*/
  /** The short name of this object */
  StringParameter shortNameProperty;

  /** The name of the class that implements this unit */
  StringParameter classNameProperty;

  /**
  The C-Bus address of this unit.
  */
  IntParameter addressProperty;

  /*---CONSTRUCTORS---*/
  /**
  Creates a unit and registers its parameters.
  */
  public CBusUnit2 ()
  {
    super();
    // Each parameter is registered right after it is created; the name property is built in its
    // field initializer.
    this.properties.register(this.nameProperty);
    this.shortNameProperty = new StringParameter("ShortName", "The name of this object", 2, 8, new ShortNameBinding(this), "unknown");
    this.properties.register(this.shortNameProperty);
    this.classNameProperty = new StringParameter("ClassName", "The name of the class that implements this unit or application", 2, 8, new ClassNameBinding(this), "");
    this.properties.register(this.classNameProperty);
    // The address parameter is created with zero values for its three numeric arguments.
    this.addressProperty = new IntParameter("Address", "The C-Bus Address of this device", 2, 8, new AddressBinding(this), 0, 0, 0);
    this.properties.register(this.addressProperty);
  }


  /*---CONSTRUCTORS---*/
  /**
  Creates a unit on a network; the network is set only if not null, the address only if in the range 0 to 255.
  @param _unitAddress The C-Bus unit address of the unit.
  @param net the CBusBaseNetwork this unit belongs to
  */
  public CBusUnit2 (final int _unitAddress, final CBusBaseNetwork net)
  {
    this();
    // A null network leaves the field unset, so getNetworkLabel would then throw.
    if (net != null)
      this.setNetwork(net);
    // Addresses outside 0 to 255 are ignored silently and the unit address stays 0.
    if (_unitAddress>=0 && _unitAddress<=255)
      this.setUnitAddress(_unitAddress);
  }


  /*---MODIFIERS---*/
  private void setNetwork (final CBusBaseNetwork _network)
  {
    if (_network != null)
      this.network = _network;
  }


  /** Returns the CBusBaseNetwork of this unit */
  public CBusBaseNetwork getNetwork ()
  {
    return this.network;
  }


  private void setUnitAddress (final int _unitAddress)
  {
    if (_unitAddress>=0 && _unitAddress<=255)
      this.unitAddress = _unitAddress;
  }


  /**
  Returns the unit address of the CBUS unit.
  */
  public final int getUnitAddress ()
  {
    return this.unitAddress;
  }



  /*---VIRTUAL METHODS---*/
  /**
  Returns the stored name value.
  */
  public String getName ()
  {
    return this.nameValue;
  }



  /*---STATUS---*/

  /**
  Returns the label of the network.
  */
  public final String getNetworkLabel ()
  {
    // This needs a network; a unit created without one throws here.
    return this.network.nameProperty.value;
  }

  /** Returns the shortName of this CBusUnit2 */
  public String getShortName ()
  {
    return this.shortName;
  }


  /** Returns the network address string of this CBusUnit2, or null if it has no network */
  public String getNetworkAddress ()
  {
    if (this.network != null) {
      // Null is returned for a unit created without a network.
      return this.network.networkNumber;
    }
    else return null;
  }


  /** Returns the class name of this CBusUnit2 */
  private String getPropertyTable ()
  {
    // Returns the runtime class name, so subclasses report their own name.
    return this.getClass().getName();
  }
}
