/*
 * Holds how an import should treat created, updated, deleted and unchanged items, each one of the
 * BehaviourType choices and SKIP until changed. Only the create choice can be read from outside,
 * through getCreateBehaviour or the public field.
 */
package com.brinono.cgate.cgl;

public final class CglImportConfiguration
{
  public BehaviourType createBehaviour = BehaviourType.SKIP;
  private BehaviourType updateBehaviour = BehaviourType.SKIP;
  private BehaviourType deleteBehaviour = BehaviourType.SKIP;
  private BehaviourType noChangeBehaviour = BehaviourType.SKIP;
  
  public final BehaviourType getCreateBehaviour()
  {
    return this.createBehaviour;
  }
  
  private void setCreateBehaviour(BehaviourType createBehaviour)
  {
    this.createBehaviour = createBehaviour;
  }
  
  private BehaviourType getUpdateBehaviour()
  {
    return this.updateBehaviour;
  }
  
  private void setUpdateBehaviour(BehaviourType updateBehaviour)
  {
    this.updateBehaviour = updateBehaviour;
  }
  
  private BehaviourType getDeleteBehaviour()
  {
    return this.deleteBehaviour;
  }
  
  private void setDeleteBehaviour(BehaviourType deleteBehaviour)
  {
    this.deleteBehaviour = deleteBehaviour;
  }
  
  private BehaviourType getNoChangeBehaviour()
  {
    return this.noChangeBehaviour;
  }
  
  private void setNoChangeBehaviour(BehaviourType noChangeBehaviour)
  {
    this.noChangeBehaviour = noChangeBehaviour;
  }
  
  /**
   * The choices are PROCEED, SKIP, SKIP_UNLOGGED and ERROR. allValues returns a clone of values(),
   * so writes to the returned array reach no other caller.
   */
  public static enum BehaviourType
  {
    PROCEED,  SKIP,  SKIP_UNLOGGED,  ERROR;
    
    private BehaviourType() {}
    
    public static BehaviourType[] allValues()
    {
      return (BehaviourType[])values().clone();
    }
    
    /**
     * fromName needs the exact constant name, because Enum.valueOf throws IllegalArgumentException
     * for any other text.
     */
    private static BehaviourType fromName(String name)
    {
      return Enum.valueOf(BehaviourType.class, name);
    }
  }
}
