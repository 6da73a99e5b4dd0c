package unnamed;

//------------------------------------------------------------------------------
// STATUS CHECK 
//------------------------------------------------------------------------------
  
/** This interface provides a common way of checking for timeout while busy 
  * waiting or sleeping */
public interface StatusCheck {
  
  /**
   * Returns true once the waited-for condition is met, which ends the busy wait or sleep.
   */
  public boolean isDone();
      

}
