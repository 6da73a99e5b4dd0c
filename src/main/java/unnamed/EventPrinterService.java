/*
 * Opens a named file or device for appending and registers an EventSink over it with SysEvent, so
 * logged events are written there; if opening fails a level 1 event 916 is logged and no sink is
 * added.
 */
package unnamed;

import com.brinono.cgate.sys.SysEvent;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;

public final class EventPrinterService extends ConfigurableComponent
{


  public BufferedWriter bw;

  public final void openPrinter( String printerName )
  {
    try
    {
      // Append mode keeps existing contents; the writer also stays reachable through the public bw
      // field.
      bw = new BufferedWriter(new FileWriter(printerName, true));
      EventSink eventSink = new EventSink(bw, "EventPrinter");
      SysEvent.addSink( eventSink );
    }//try

    catch (IOException e)
    {
      SysEvent.log
      (
        1,
        916,
        signature,
        "Unable to open event printer: " + printerName
      );
    }//catch
  }//openPrinter--------------------------------------------------------------------------------------------------------------------

}//class EventPrinterService-------------------------------------------------------------------------------------------------------
