/*
 * Ties a unit's Name parameter to its 'nameValue' field: a read copies the field into the
 * parameter, and a write copies it back.
 */
package unnamed;

final class NameBinding2 extends ParameterCallback {
  private CBusUnit2 unit;

  NameBinding2 (CBusUnit2 _unit)
  {
    super();
    unit = _unit;
  }


  @Override
  public final void onRead ()
  {
    this.unit.nameProperty.value = this.unit.nameValue;
  }


  @Override
  public final void onWrite ()
  {
    this.unit.nameValue = this.unit.nameProperty.value;
  }
}
