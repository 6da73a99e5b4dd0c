/*
 * Sends one command through run: a CBusCommandException from send is kept in 'error' rather than
 * escaping, 'completed' is set, then the command's notifyNetwork is called and completion is
 * logged; getPackets copies the command's non-null line commands into a list.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.sys.SysEvent;

import java.util.ArrayList;

public class CommandRunner implements Runnable {

  HexUtil command;
  private CBusCommandException error = null;


  public boolean completed = false;


  public CommandRunner (final HexUtil k)
  {
    this.command = k;
  }


  @Override
  public void run ()
  {
    // Reset first, so isCompleted reads false for as long as send is running, even when run is
    // called a second time.
    this.completed = false;
    try {
      this.command.send();
    }
    catch (final CBusCommandException e) {
      // Runnable.run cannot throw a checked exception, so the failure is stored here and the
      // network is still notified below.
      this.error = e;
    }
    this.completed = true;
    this.command.notifyNetwork();

    SysEvent.log(9, 753, null, new StringBuilder().append("Runnable command completed: ").append(this.command.getCommandString()).toString());
  }


  private void runCommand ()
  {
    this.completed = false;
    try {
      this.command.send();
    }
    catch (final CBusCommandException e) {
      this.error = e;
    }
    this.completed = true;
    this.command.notifyNetwork();
    SysEvent.log(9, 753, null, new StringBuilder().append("Runnable command completed: ").append(this.command.getCommandString()).toString());
  }


  private HexUtil getCommand ()
  {
    return this.command;
  }


  public final boolean isCompleted ()
  {
    return this.completed;
  }


  private CBusCommandException getError ()
  {
    return this.error;
  }


  protected final ArrayList<CBusCommand> getPackets ()
  {
    final CBusCommand k[] = this.command.getLineCommands();
    final ArrayList<CBusCommand> v = new ArrayList<CBusCommand>();
    for (int q = 0; q<k.length; q++) {
      // Null slots are skipped, so the list can be shorter than the array, and an empty array
      // gives an empty list.
      if (k[q] == null) continue ;
      v.add(k[q]);
    }
    return v;
  }


  private void logCompleted ()
  {
    SysEvent.log(9, 753, null, new StringBuilder().append("Runnable command completed: ").append(this.command.getCommandString()).toString());
  }


  private static void log (final String logMsg)
  {
    SysEvent.log(9, 753, null, logMsg);
  }
}
