/*
 * Parameter callback whose execute ignores its arguments and listener, asks the JVM to run garbage
 * collection, and reports success.
 */
package unnamed;

import java.util.StringTokenizer;

final class GcAction extends ParameterCallback {

  private ManagedObject owner;

  /** Constructor; the owner is not kept. */
  GcAction(ManagedObject owner)
  {
  }//constructor/1-------------------------------------------------------------------------------------------------------------------

  @Override
  public final MethodResult execute(StringTokenizer arguments, ResponseListener responseListener)
  {
    // System.gc only requests a collection and may return before any memory is freed; the result
    // is true either way.
    System.gc();
    return( new MethodResult(true) );
  }//execute-------------------------------------------------------------------------------------------------------------------

}//class GcAction/1----------------------------------------------------------------------------------------------------------
