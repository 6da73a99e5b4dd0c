package unnamed;

import com.brinono.cgate.sys.SysEvent;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import org.clapper.util.io.IOExceptionExt;
import org.clapper.util.io.RollingFileWriter;

/**
 * EventFileLogger
 */

public final class EventFileLogger extends ConfigurableComponent
{

  private BufferedWriter bw;

  /**
   * Opens the given event file, split into rolling files when 'event-file.split' is set, and
   * registers it as an event sink.
   */

  public static void openEventFile( final String eventFile )
  {
    // Zero size and zero count mean the file is not split.
    int splitSize = 0;
    int splitCount = 0;
    final boolean splitFile =
      ConfigUtil.getConfigValue( "event-file.split", "no" ).equalsIgnoreCase( "yes" );


    // Inserts "${n}" before the last dot; for example "events.log" becomes "events${n}.log". A
    // file name without a dot gets "${n}" at its end.
    final String rollingFileName = ( eventFile.lastIndexOf( "." ) < 0 ) ? eventFile + "${n}" :
      FileNameUtil.stripExtension( eventFile ) + "${n}" + new String( eventFile.substring( eventFile.lastIndexOf( "." ), eventFile.length() ) );

    if( splitFile )
    {
      try
      {
        // A value that is not a number is treated as 0, which turns splitting off.
        splitSize = Integer.parseInt( ConfigUtil.getConfigValue( "event-file.split-size", "0" ) );
      }//try


      catch( NumberFormatException e )
      {
        splitSize = 0;
      }//catch


      if( splitSize != 0 )
      {
        try
        {
          splitCount = Integer.parseInt( ConfigUtil.getConfigValue( "event-file.split-count", "0" ) );
        }//try


        catch( NumberFormatException e )
        {
          splitCount = 0;
        }//catch


        if( splitCount == 0 )
        {
          // no file count means no splitting
          splitSize = 0;
        }//if
      }//if
    }//if


    PrintWriter writer = null;

    try
    {
      // The rolling writer is tried first; a plain file is used only if it cannot be created.
      writer = new RollingFileWriter( rollingFileName, null, splitSize, splitCount );
    }//try
    catch( IOExceptionExt ex )
    {
      System.err.print
      (
        "Error initialising rolling event file " + rollingFileName + " : "
          + ex.getMessages( false, null )
      );
      System.err.flush();
    }//catch


    if( writer == null )
    {
      // fall back to a plain event file
      try
      {
        // The plain file is opened without append mode, so its existing content is replaced.
        final FileWriter wr = new FileWriter( eventFile );
        writer = new PrintWriter( wr );
      }//try
      catch ( IOException ex )
      {
        System.err.println( "Error initialising event file " + eventFile + " : " + ex.getMessage() );
        System.err.flush();
      }//catch
    }//if no logfile


    if( writer != null )
    {
      System.out.println( "Logging to file: " + eventFile );

      final EventSink eventSink = new EventPrintSink( writer, "EventFile" );

      SysEvent.addSink( eventSink );

      // The buffer size defaults to 2000 and falls back to 2000 if the value is not a number.
      final String s = ConfigUtil.getConfigValue( "event-file.buffer-size", "2000" );
      int bufferSize;

      try
      {
        bufferSize = Integer.parseInt( s );
      }//try
      catch( NumberFormatException ex )
      {
        bufferSize = 2000;
      }//catch

      // Set after the sink has been registered, so it applies to events that arrive from then on.
      eventSink.bufferSize = bufferSize;
    }//if
  }//openEventFile-------------------------------------------------------------------------------------------------------------------
}//class EventFileLogger--------------------------------------------------------------------------------------------------------------------
