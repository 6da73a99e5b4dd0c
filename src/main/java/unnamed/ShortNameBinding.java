/*
 * Refreshes a unit's ShortName parameter from getShortName on each read; no onWrite handler is
 * defined.
 */
package unnamed;

final class ShortNameBinding extends ParameterCallback {
  private CBusUnit2 unit;

  ShortNameBinding (CBusUnit2 _unit)
  {
    super();
    unit = _unit;
  }


  @Override
  public final void onRead ()
  {
    this.unit.shortNameProperty.value = this.unit.getShortName();
  }

}
