package unnamed;

final class ProgramByteCell {

  /**
   * Both value and origin are kept so that dirty can record whether dynamic memory differs from
   * the last upload.
   */
  byte value;    // Value of this byte in dynamic memory
  byte origin;   // Value of this byte as last uploaded from Unit
  boolean dirty; // Flag indicating whether value in dynamic memory
                 // is different to that last uploaded from Unit
  byte state;    // Flags indicating which bits of this byte are known
  /**
   * State bits count only where mask has them set.
   */
  byte mask;     // Mask indicating which bits are valid in the state flags
  byte minimum;  // Minimum allowed value for this memory location
  byte maximum;  // Maximum allowed value for this memory location
  boolean locked;  // Set if this cell is intentionally locked by the user

  private UnitMemory session;

// Constructor.
  ProgramByteCell( UnitMemory session ) {
    // A new cell starts with no known bits, not dirty and not locked. The session argument is not
    // stored.
    this.state = 0;
    this.mask = 0;
    this.dirty = false;
    this.locked = false;
  }

}
