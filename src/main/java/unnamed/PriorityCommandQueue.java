package unnamed;

/**
A command queue with its own list of addressed commands.
*/
final class PriorityCommandQueue extends CommandQueue {

  private AddressedCommand firstEntry;

  /** The last addressed command added. */
  private AddressedCommand lastEntry;


  /**
  Appends 'k' as the new last entry, unless the current last entry's
  sortsBefore check against 'k' holds.
  */
  private synchronized void enqueueSorted (final AddressedCommand k)
  {
    // The first entry sets both 'firstEntry' and 'lastEntry'.
    if (this.lastEntry == null) {
      k.next = null;
      this.firstEntry = k;
      this.lastEntry = k;
      this.notifyAll();
      return ;
    }
    // When the current last entry sorts before 'k', 'k' is dropped without being linked.
    if (this.lastEntry.sortsBefore(k))  return ;
    {
      // place K at the end of the queue
      this.lastEntry.next = k;
      k.next = null;
      this.lastEntry = k;
      this.notifyAll();
    }
  }
}
