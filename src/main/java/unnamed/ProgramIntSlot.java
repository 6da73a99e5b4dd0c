package unnamed;

final class ProgramIntSlot {

  int first; // Address of first byte in int
  int last;  // Address of last byte in int
  int count; // Number of bytes in int (first -> last)
  /**
   * Offset is counted from first to the least significant byte, so it gives the byte order within
   * the slot.
   */
  int offset; // Offset from first byte of the least significant byte
  boolean changed; // Flags that this int changed

  private UnitMemory session;

// Constructor.
  ProgramIntSlot( UnitMemory session ) {
    // The session argument is not stored in the field.
    this.changed = false;
  }

}
