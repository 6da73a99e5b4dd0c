package unnamed;

import java.util.LinkedList;

/**
 * A first-in first-out queue of operation codes holding at most CAPACITY entries; codes added to
 * a full queue are dropped.
 */
public final class BoundedIntQueue
{
  private static final int CAPACITY = 100;
  private final LinkedList<Integer> codes = new LinkedList<Integer>();

  public synchronized void add(int code)
  {
    // A full queue drops new codes instead of blocking or evicting old ones.
    if (codes.size() < CAPACITY) {
      codes.addLast(code);
    }
  }

  /** Removes and returns the oldest code, or 0 when the queue is empty. */
  public synchronized int take()
  {
    // A stored 0 can't be told apart from an empty queue.
    return codes.isEmpty() ? 0 : codes.removeFirst();
  }
}
