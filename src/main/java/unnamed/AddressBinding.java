package unnamed;

/** Fills a unit's Address parameter with its unit address when it is read. */
final class AddressBinding extends ParameterCallback {
  private CBusUnit2 unit;

  AddressBinding (CBusUnit2 _unit)
  {
    super();
    unit = _unit;
  }


  @Override
  public final void onRead ()
  {
    // Set on every read, so the value follows the unit's current address.
    this.unit.addressProperty.value = this.unit.getUnitAddress();
  }

}
