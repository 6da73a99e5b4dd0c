package unnamed;

import com.brinono.cgate.sys.SysEvent;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.Date;

/**
 * Catches uncaught exceptions from the threads of this group.
 *
 */
public final class CrashLogGroup
extends ThreadGroup
{


  /**
   * The log is appended to and rolled over once it reaches about 1 MB; only one older copy is
   * kept.
   */
  private static String exceptionFileName = "exception.info";
  private static String oldExceptionFileName = "oldexception.info";
  private static int maxFileSize = 1000000;

  /** Public constructor. */
  public CrashLogGroup(final String __name)
  {
    super(__name);
  }//constructor/1-------------------------------------------------------------------------------------------------------------------

  /**
   * Catches uncaught exceptions of this group's threads, obtains details of the thread in which
   * the exception has occurred, and appends the information to a file to enable assessment of the
   * circumstances when the thread died.
   *
   * @param t thread
   * @param e exception
   */
  @Override
  public final void uncaughtException(final Thread t, final Throwable e)
  {
      // Each step is best effort: if writing the file fails, the trace still goes to stderr and
      // the system event is still raised.
      try
      {
          File f = new File("exception.info");
          // roll over an oversized log
          if (f.length() > maxFileSize)
          {
              File g = new File("oldexception.info");
              g.delete();
              f.renameTo(g);
              f = new File("exception.info");
          }
          // Opens the file in append mode so that earlier reports are kept.
          PrintWriter errors = new PrintWriter(new FileWriter(f,true));
          Date d = new Date();
          errors.println( "-***- C-Gate Server Exception -***-" );
          errors.println( "Version:   " + Clock.getVersion() );
          errors.println( "Time:      " + d.toString() );
          errors.println( "Thread:    " + t.toString() );
          errors.println( "Group:     " + this.getName() );
          errors.println( "Exception: " + e.toString() );
          errors.println( "Stack Details Below:");
          e.printStackTrace( errors );
          errors.println( "-----------------------------------");
          errors.flush();
          errors.close();
          // Also prints the trace to stderr once the file has been written.
          e.printStackTrace();
      }

      catch(Exception t1)
      {
          e.printStackTrace();
      }

      // Raised whether or not the file was written, so operators are always told about the crash.
      SysEvent.log
      (
          1,
          903,
          null,
          "Critical Server Exception: refer " + exceptionFileName + " for details"
      );
  }//uncaughtException-------------------------------------------------------------------------------------------------------------

}//class CrashLogGroup-------------------------------------------------------------------------------------------------------------------
