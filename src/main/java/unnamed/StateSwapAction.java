package unnamed;

/**
 * Copies the owner's signature state to and from its event level property.
 */
final class StateSwapAction extends ParameterCallback {

  /**
   * Links the owner's signature state with its event level property, in both directions.
   */
  private ManagedObject owner;

  /** Constructor. */
  StateSwapAction(ManagedObject owner)
  {
    this.owner = owner;
  }//constructor/1-------------------------------------------------------------------------------------------------------------------


  /** Copies the signature state into the property. */
  @Override
  public final void onRead()
  {
    // Runs before the property is read, so a reader always sees the current signature state.
    owner.eventLevelProperty.value = owner.signature.level;
  }//onRead--------------------------------------------------------------------------------------------------------------------------

  /** Copies the property back into the signature state. */
  @Override
  public final void onWrite()
  {
    // Runs after the property is written, so the new value becomes the signature state.
    owner.signature.level = owner.eventLevelProperty.value;
  }//onWrite-------------------------------------------------------------------------------------------------------------------------

}//class StateSwapAction-----------------------------------------------------------------------------------------------------------
