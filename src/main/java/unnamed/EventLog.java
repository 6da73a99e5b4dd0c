/*
 * Static fan-out of text events. Sinks register in a shared list, and every message from broadcast
 * or logEvent is queued on each registered sink, whose own thread does the writing, so callers
 * here never block on output.
 */
package unnamed;

import com.brinono.cgate.sys.ObjectSignature;

import java.util.Enumeration;
import java.util.Vector;

public final class EventLog {

    private static Vector<EventSink> sinks = new Vector<EventSink>();
    
    public static void register(EventSink sink) {
        
        sinks.addElement(sink);
        
        int bufferSize;
        
        // This replaces the size the sink read from event-sink.buffer-size with the
        // load-change.buffer-size setting; a non-numeric value falls back to 500.
        try { bufferSize = Integer.parseInt(ConfigUtil.getConfigValue("load-change.buffer-size", "500")); }
        catch (NumberFormatException e) { bufferSize = 500; }
        
        sink.setBufferSize(bufferSize);
        
    }
    
    public static void unregister(EventSink sink) {
        
        sinks.removeElement(sink);
        
    }
    
    private static void deliver(String m) {
        
        Enumeration e = sinks.elements();
        
        while (e.hasMoreElements()) {
            
            EventSink eventSink = (EventSink) e.nextElement();
            eventSink.enqueue(m);
            
        }
        
    } // deliver
    
    public static void broadcast(String message) {
        
        deliver(message);
        
    }
    
    public static void logEvent(boolean live, String type, String OpCode, ObjectSignature signature, String msg, int sourceUnit, CBusUnitInfo unitInfo) {
        
        StringBuffer message = new StringBuffer();
        
        // An event with live false is marked with a leading "# ".
        if (!live)
            message.append("# ");
        
        message.append(type);
        message.append(" ");
        message.append(OpCode);
        message.append(" ");
        message.append(signature.getDisplayName());
        message.append(" ");
        message.append(msg);
        message.append(" ");
        message.append("#sourceunit=");
        message.append(Integer.toString(sourceUnit));
        message.append(" OID=");
        
        // The formatted signature and the unit description are appended straight after "OID=" with
        // no separator; when both are null the line ends at "OID=". For type "T", OpCode "on", msg
        // "m" and source unit 12, the text so far is "T on <display name> m #sourceunit=12 OID=".
        String formatted = signature.getFormatted();
        
        if (formatted != null)
            
            message.append(formatted);
        
        if (unitInfo != null)
            
            message.append(unitInfo.describe());
        
        deliver(message.toString());
        
    }
    
}
