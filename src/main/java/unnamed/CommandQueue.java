package unnamed;

import com.brinono.cgate.debug.DebugStrings;
import com.brinono.cgate.sys.SysEvent;

import java.util.ArrayList;
import java.util.ListIterator;
import java.util.Vector;

/**
A queue of commands, kept as a singly-linked list through the commands' 'next' fields.
*/
public class CommandQueue implements Debuggable {

  /**
  The head of the command queue - i.e. the first command when ordered
  from first-to-last by the 'next' pointers of the commands in the queue.
  */
  private HexUtil head;

  /**
  The tail of the command queue - i.e. the last command when ordered
  from first-to-last by the 'next' pointers of the commands in the queue.
  */
  private HexUtil tail;

  /**
  A bookmark from which nextToSend resumes its scan of the queue.
  */
  private HexUtil cursor;



  /*---OPERATIONS---*/
  /**
  Adds 'k' to the end of the queue.
  When 'sendFirst' is set and 'k' is a fast-write command, 'k' is released first,
  and is not queued at all if a queued fast-write command is a duplicate of it.
  */
  public final synchronized void enqueue (final HexUtil k, final boolean sendFirst)
  {
    // Duplicates are looked for only among queued fast-write commands, and only when 'sendFirst'
    // is set; otherwise 'k' is always appended.
    if (sendFirst && k.isFastWrite()) {
      for (HexUtil i = this.head; i!=null; i=i.next) {
        if (!i.isFastWrite() || !i.matchesCommandString(k.getCommandString())) continue ;

        // a duplicate is marked confirmed without being queued
        k.markConfirmed(true);
        return ;
      }
      // A fast-write command sent first is marked confirmed at once but is still queued, so a
      // later response can match it.
      k.markConfirmed(true);
    }
    if (this.tail==null)  this.head = k;  else  this.tail.next = k;
    this.tail = k;
    // Clearing 'next' keeps a command that was linked elsewhere from dragging its old successors
    // into this queue.
    k.next = null;
    // Wakes any thread blocked in dequeue waiting for the queue to become non-empty.
    this.notifyAll();
  }


  /**
  Removes the first command from the queue, as ordered by the 'next' pointers of the queue's commands.
  Will block waiting for commands to arrive if the queue is empty; returns null if interrupted.
  */
  public final synchronized HexUtil dequeue ()
  {
    try {
      while (this.head == null) this.wait();
    }
    catch (final InterruptedException e) {
      return null;
    }
    final HexUtil k = this.head;
    this.head = this.head.next;
    // The tail must be cleared with the head, or the next enqueue would link onto a command no
    // longer in the queue.
    if (this.head == null)  this.tail = null;
    if (k == null) return null;
    return k;
  }


  /** Removes 'k' from the queue, regardless of its position in the command queue. */
  public final synchronized void remove (final HexUtil k)
  {
    if (this.head == null) return ;
    // Removing the head is a special case because there is no predecessor whose 'next' can be
    // relinked.
    if (this.head == k) {
      this.head = k.next;
      k.next = null;
      if (this.tail == k)  this.tail = null;
      return ;
    }
    // 'iPrev' trails 'i' by one node so the found command can be unlinked from its predecessor.
    HexUtil iPrev = this.head;
    for (HexUtil i = this.head.next; i!=null; i=i.next) {
      if (i != k) {
        iPrev = i;
        continue ;
      }
      iPrev.next = i.next;
      // When the last command is removed its predecessor becomes the new tail.
      if (i.next == null)  this.tail = iPrev;
      k.next = null;
      return ;
    }
  }


  /** Empties the queue. */
  private synchronized void drain ()
  {
    HexUtil q;
    // dequeue blocks while the queue is empty, so this returns only when the calling thread is
    // interrupted.
    while ((q = this.dequeue()) != null) {
    }
  }


  /**
  Offers 'response' to the queued commands, first in queue order as a full response,
  then in reverse queue order as a short-form response.
  @return boolean true if the response was accepted by a command.
  */
  public final synchronized boolean dispatchResponse (final CBusCommand response)
  {
    HexUtil i;

    // The first pass tries each command for a full response, oldest first, and stops at the first
    // that accepts.
    for (i = this.head; i != null; i = i.next) {
      if (!i.addLine(response, true)) continue ;
      // in the event of a match, we exit
      SysEvent.log(SysEvent.commandLevel, 734, i.network.signature, new StringBuilder().append("response: ").append(response.rawCommand).append(" accepted by command: ").append(i.label).append(i.getPacketCode()).toString());
      return true;
    }

    // a special search is required for short-form response packets
    // the command queue is searched in REVERSE ORDER
    final ArrayList<HexUtil> v = new ArrayList<HexUtil>();
    // The list is a singly-linked chain, so it is copied to an array list to allow walking it
    // backwards.
    for (i = this.head; i != null; i = i.next)  v.add(i);
    final ListIterator<HexUtil> li = v.listIterator(v.size());

    // The second pass tries short-form matches newest first, so the most recently queued matching
    // command wins.
    while (li.hasPrevious()) {
      if ((i = li.previous()) == null
     || !i.addLine(response, false)) continue ;
      SysEvent.log(SysEvent.commandLevel, 734, i.network.signature, new StringBuilder().append("response: ").append(response.rawCommand).append(" accepted as short form by command: ").append(i.label).append(i.getPacketCode()).toString());
      return true;
    }

    return false;
  }


  /**
  Returns true if any command in the queue matches 'code' as a prefix.
  @param  code    char[] - the characters to be matched
  @return boolean true if any command in the queue matches 'code'
  */
  private synchronized boolean hasMatch (final char[] code)
  {
    for (HexUtil i = this.head; i != null; i = i.next) {
      if (!i.matchesConfirm(code)) continue ;
      return true;
    }
    return false;
  }


  /**
  Returns the first command in the queue that matches 'messageState', or null.
  */
  final synchronized HexUtil findMatch (final char[] messageState)
  {
    for (HexUtil i = this.head; i != null; i = i.next) {
      if (!i.matchesConfirm(messageState)) continue ;
      return i;
    }
    return null;
  }


  /**
  Finds the first command matching the name that is neither removed nor hidden,
  discarding timed-out commands on the way.
  */
  final synchronized HexUtil findByName (final String id1)
  {
    HexUtil i = this.head;
    while (i != null) {
      // discardIfExpired returns the following command when it removes 'i', so the loop checks
      // that one next without advancing.
      if ((i = discardIfExpired(i)) == null) continue ;
      if (!i.matchesCommandString(id1) || !i.active || i.cleared) {
        i = i.next;
        continue ;
      }
      return i;
    }
    return null;
  }



  /*---INFORMATION---*/
  /** Returns a string with details of all the commands in the queue. */
  public final String describe ()
  {
    String result = new StringBuilder().append("now=").append(Long.toString(System.currentTimeMillis())).append(" ").toString();
    int q = 1;

    HexUtil k = this.head;
    for ( ; k != null; k = k.next) {
      result = new StringBuilder().append(result).append("[").append(Integer.toString(q)).append(":cmd->").append(k.getCommandString()).append(":pktcode->").append(k.packetCode).append(":waitcfm->").append(k.isAwaitConfirm()?"yes":"no").append(":gotcfm->").append(k.isConfirmed()?"yes":"no").append(":fastwrite->").append(k.isFastWrite()?"yes":"no").append(":waitresp->").append(k.isResponded()?"yes":"no").append(":gotresp->").append(k.isComplete()?"yes":"no").append(":resplinecount->").append(Integer.toString(k.receivedLines)).append(":reqtime->").append(Long.toString(k.requestTime)).append(":senttime->").append(Long.toString(k.sentTime)).append(":resptime->").append(Long.toString(k.responseTime)).append("]").toString();
      q++;
    }

    return result;
  }


  /*---SEARCHING---*/
  private int size ()
  {
    int count = 0;
    HexUtil i = this.head;
    while (i != null) {
      count++;
      i = i.next;
    }
    return count;
  }


  /**
  Finds the next sendable command that awaits a confirmation it has not yet received.
  This command is removed from the queue, and the scan resumes after it on the next call.
  */
  final synchronized HexUtil nextToSend ()
  {
    HexUtil result;
    HexUtil i = this.head;
    // The scan resumes at the cursor, so commands are picked round-robin rather than always from
    // the head.
    if (this.cursor != null)  i = this.cursor;
    for ( ; i != null; i = i.next) {
      if (i.isTimedOut() && i.isAwaitConfirm() && !i.isConfirmed()) {
        result = i;
        // The successor is saved before remove clears 'i.next', so the cursor can point past the
        // removed command.
        HexUtil n = i.next;
        this.remove(i);
        this.cursor = n;
        return result;
      }
      // timed-out commands are discarded while scanning
      discardIfExpired(i);
    }
    // Reaching the end resets the cursor, so the next call starts again from the head.
    this.cursor = null;
    return null;
  }


  /**
  Removes 'i' from the queue if it has timed out and returns the command that followed it;
  otherwise returns 'i'.
  */
  private HexUtil discardIfExpired (HexUtil i)
  {
    // A timed-out command is discarded only if it awaits a response and has already received some
    // of it; otherwise only the extreme time-out discards it.
    if (i.isTimedOut() && i.isResponded() && (i.isComplete() || i.receivedLines>0)) {
      SysEvent.log(SysEvent.discardLevel, SysEvent.discardCode, i.network.signature, new StringBuilder().append("Old command discarded (time-out): ").append(i.label).append(i.getPacketCode()).toString());
      // The successor is read before remove clears 'next', so the caller can keep scanning.
      final HexUtil i2 = i.next;
      this.remove(i);
      i = i2;
    }
    else if (i.isExpired()) {
      SysEvent.log(SysEvent.discardLevel, SysEvent.discardCode, i.network.signature, new StringBuilder().append("Old command discarded (extreme time-out): ").append(i.label).append(i.getPacketCode()).toString());
      final HexUtil i2 = i.next;
      this.remove(i);
      i = i2;
    }
    return i;
  }


  /** Returns the queued commands whose node equals 'node'. */
  public final synchronized Vector<HexUtil> findByNode (final AccessToken node)
  {
    final Vector<HexUtil> v = new Vector<HexUtil>();
    HexUtil q;
    for (HexUtil i = this.head; i != null; ) {
      // The next pointer is taken before testing 'q', so the walk goes on whatever 'q' is.
      i = (q = i).next;
      if (!q.context.equals(node)) continue ;
      v.add(q);
    }
    return v;
  }


  /** Builds Debuggable information, describing the state of this Queue. */
  @Override
  public final DebugStrings getDebugStrings ()
  {
    final DebugStrings v = new DebugStrings();
    final String label = "Queue:";
    v.add(label);
    int count = 0;
    HexUtil i = this.head;
    for ( ; i != null; i = i.next, count++)  v.add(new StringBuilder().append("  [").append(count).append("] ").append(i.describeState()).toString());
    return v;
  }
}
