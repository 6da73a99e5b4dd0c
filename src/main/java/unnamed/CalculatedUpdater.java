package unnamed;

import com.brinono.cgate.cbus.core.CBusUnit;

/**
 * Calculated value parameter.
*/
public final class CalculatedUpdater extends ParameterCallback
{
  private CBusUnit unit;

  /**
   * Constructor.
   * @param bUnit
   */
  public CalculatedUpdater (CBusUnit bUnit)
  {
    super ();
    unit = bUnit;
  }

  /**
   *  Method stores the value calculated by the unit.
   */
  @Override
  public final void onRead ()
  {
    // The value is recalculated on every read, not cached.
    unit.calculatedParameter.value = unit.calculateValue();
  }
}
