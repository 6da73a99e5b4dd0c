package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;

/** A thread that periodically checks the receiver and restarts a stuck transmitter. */
public final class CommandQueueSweeper implements Runnable {

  /*---FIELDS---*/
  /**
  The currently running sweeper thread, which will be null once the
  sweeper has been stopped.
  */
  public Thread thread;

  /**
  The delay between sweeps, in milliseconds, read from the network's
  {@code "sweep-timeout"} property.
  */
  private long sweepTimeout = 2000;

  private CBusBaseNetwork network;

  /** The sender whose transmitter is checked for being stuck. */
  private CBusSender sender;

  /** The receiver whose timed-out commands are handled on each sweep. */
  private CBusReceiver receiver;


  /*---INITIALIZATION---*/
  /**
  Constructs a CommandQueueSweeper for a particular network and starts its thread.
  @param net  The CBusBaseNetwork supplying the {@code "sweep-timeout"} property.
  @param x  The sender to check.
  @param r  The receiver to check.
  */
  public CommandQueueSweeper (final CBusBaseNetwork net, final CBusSender x, final CBusReceiver r)
  {
    this.sender = x;
    this.receiver = r;
    // set 'sweep-timeout'
    try {
      // A missing property defaults to 2000 ms; a value that is not a number also falls back to
      // 2000 ms.
      this.sweepTimeout = Long.parseLong(net.getConfigValue("sweep-timeout", "2000"));
    }
    catch (final NumberFormatException e) {
      this.sweepTimeout = 2000;
    }

    this.thread = new Thread(this, "CBusCommandQueueSweeper");
    this.thread.start();
  }


  /*---OPERATIONS---*/
  /** Executes the sweeper thread. */
  @Override
  public final void run ()
  {
    // The loop runs only while this thread is still the current sweeper, so stop ends it by
    // clearing 'thread'.
    while (Thread.currentThread()==this.thread) {
      try {
        Thread.sleep(this.sweepTimeout);
        this.sweep();
      }
      catch (final InterruptedException e) {
        // An interrupt skips the sweep and goes back to the loop check, which exits if stop
        // cleared the field.
        continue ;
      }
    }
  }


  /* Stops the sweeper thread. */
  public final void stop ()
  {
    // The thread is cleared before it is interrupted, so the woken loop sees the change and exits.
    final Thread t = this.thread;
    this.thread = null;
    t.interrupt();
  }


  /** Executes the sweep task. */
  private void sweep ()
  {
    if (this.receiver != null)  this.receiver.resendTimedOutCommands();

    // restart the transmitter if it has been stuck for too long
    if (this.sender != null)  this.sender.restartIfStuck();
  }
}
