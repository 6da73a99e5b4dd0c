/*
 * Adapts a PrintWriter to the EventSink base class. The superclass is handed a null writer, and
 * write() prints each line to the PrintWriter held here. Only the two-argument constructor is
 * public, so outside code supplies a name argument and can't set a security domain.
 */
package unnamed;

import com.brinono.cgate.cmd.CgateSocketIOException;

import java.io.PrintWriter;

/**
 * EventPrintSink for logging events via the java PrintWriter.
 */

public final class EventPrintSink extends EventSink
{

  private PrintWriter writer = null;

  private EventPrintSink( final PrintWriter writer )
  {
    this( writer, null, null );
  }//constructor/1-------------------------------------------------------------------------------------------------------------------

  /** Public constructor */
  public EventPrintSink( final PrintWriter writer, final String name )
  {
    this( writer, name, null );
  }//constructor/2-------------------------------------------------------------------------------------------------------------------

  private EventPrintSink(
      final PrintWriter writer, final String name, final String securityDomain
      )
  {
    // The writer and security domain are not passed up; the base class receives only the name.
    super( null, name, null );
    this.writer = writer;
  }//constructor/3-----------------------------------------------------------------------------------------------------

  @Override
  protected final void write( String line )
    throws CgateSocketIOException
  {
    if( writer == null ) return;

    // prefix is inherited from EventSink; when set it is prepended to every line.
    if( prefix != null ) line = prefix + line;


    try
    {
      writer.println( line );
      // Flushing after each line makes every event reach the output at once instead of waiting for
      // the buffer to fill.
      writer.flush();
    }//try

    catch( java.lang.Exception e )
    {
      // PrintWriter records I/O errors instead of throwing them, so this catch sees runtime
      // failures, which are rethrown as CgateSocketIOException naming the sink.
      final CgateSocketIOException x
        = new CgateSocketIOException
          (
            "EventPrintSink-" + name
              + ": ERROR ENCOUNTERED WHILE WRITING: " + e.getMessage()
          );
      throw x;
    }//catch
  }//writeLine---------------------------------------------------------------------------------------------------------------------------

}//class EventPrintSink-----------------------------------------------------------------------------------------------------
