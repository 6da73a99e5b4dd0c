package unnamed;

/** Fills a unit's ClassName parameter with the unit's implementing class when it is read. */
final class ClassNameBinding extends ParameterCallback {
  private CBusUnit2 unit;

  ClassNameBinding (CBusUnit2 _unit)
  {
    super();
    unit = _unit;
  }


  @Override
  public final void onRead ()
  {
    // Reports the runtime class, so a subclass of CBusUnit2 shows its own name.
    this.unit.classNameProperty.value = this.unit.getClass().getName();
  }

}
