/*
 * Asynchronous line writer: each sink owns a bounded FIFO of text messages and a dedicated thread
 * that drains it to a Writer as CRLF-terminated, flushed lines, so producers calling log,
 * logAtLevel or enqueue never wait on I/O. A full queue gets one overflow marker and then drops
 * messages until it drains. A write failure ends the thread and detaches the sink from SysEvent,
 * EventLogger and EventLog; stop ends the thread after at most one more message.
 */
package unnamed;

import com.brinono.cgate.cmd.CgateSocketIOException;
import com.brinono.cgate.sys.SysEvent;

import java.io.IOException;
import java.io.Writer;
import java.util.LinkedList;
import java.util.NoSuchElementException;

public class EventSink implements Runnable {

    private static int     sinkCount = 1;
    private        int     sinkNumber = 1;
    public         String  name = "EventSink";

    private Thread thread = null;

    private LinkedList<String> buffer = new LinkedList<String>();

    public int bufferSize = 500;
    /**
     * A value of -1 means the sink has no level of its own, so logAtLevel uses the caller's
     * default.
     */
    public int filterLevel = -1;
    public String prefix = null;
    private Writer writer = null;

    //for report only
    private String  interfaceName = "";
    /**
     * hostName, interfaceName and port only feed the closing report; a port of 0 suppresses that
     * report.
     */
    private String  hostName = "[]";
    private int     port = 0;
    
    private EventSink (Writer writer)
    {
       this(writer, null, null);
    }
    
    public EventSink (Writer writer, String name)
    {
        this(writer, name, null);
    }

    /*
     * for connections whose closing is reported
     */
    public EventSink(Writer writer, String name, String interfaceName, String hostName, int port) {

        // The delegated constructor has already started the thread; these fields are set
        // afterwards and are read only when run leaves its loop.
        this(writer, name, null);
        this.interfaceName = interfaceName;
        this.hostName = hostName;
        this.port = port;
    }

    public EventSink (Writer writer, String name, String prefix) {

        this.writer = writer;
        this.prefix = prefix;

        try {

            // The size comes from event-sink.buffer-size, or 500 when that is absent or
            // non-numeric; EventLog.register later replaces this value.
            bufferSize = Integer.parseInt(
                ConfigUtil.getConfigValue("event-sink.buffer-size", "500"));

        }
        catch (NumberFormatException e) {

            bufferSize = 500;

        }
        if (name != null)
            this.name = name;

        sinkNumber = sinkCount;
        sinkCount ++;
        
        thread = new Thread(this, this.name);
        thread.start();

    }

    // Runnable implementation
    public void run() {

        boolean interruptedWhenWriting = false;

        // run continues only while thread refers to the running thread, and this is how stop ends
        // the loop, by setting thread to null.
        while (thread == Thread.currentThread() && !interruptedWhenWriting) {

            String message = null;

            synchronized(buffer) {

                while (thread == Thread.currentThread() && buffer.size() == 0) {

                    try { buffer.wait(); }
                    catch (InterruptedException e) { }

                }

                try {

                    // After stop on an empty queue, this call throws and message stays null;
                    // continue then re-tests the outer condition, which now fails.
                    message = buffer.removeFirst();

                }
                catch (NoSuchElementException e) { }

            }

            try {

                if (message == null)
                    continue;

                write(message);

            }
            catch (CgateSocketIOException e) {
                interruptedWhenWriting = true;
                // The client has gone: the sink leaves the lists that deliver to it, and its
                // socket is closed.
                SysEvent.removeSink(this);
                EventLogger.removeSink(this);
                EventLog.unregister(this);
                try { writer.close(); } catch (IOException x) { }
            }

        }
                
        // The report is logged for either way out of the loop, whether stop or a write failure.
        if (port != 0) {

            SysEvent.log(5, 804, null, "Host:" + hostName + " closed " + interfaceName + " interface from port: " + port);

        }

    } // run

    public final void stop() {

        thread = null;
        
        if (buffer != null)
            synchronized (buffer) {

                buffer.notifyAll();
                        
            }

    }

    public final void logAtLevel(int filterWhen, int defaultFilterLevel, String message) {
        
        // Example: with filterLevel -1 and a default of 5, a message at level 3 is queued and one
        // at level 7 is dropped.
        int filterLevel = this.filterLevel == -1 ?
            defaultFilterLevel : this.filterLevel;

        if (filterWhen <= filterLevel)
            enqueue(message);
        
    } // logAtLevel

    public final void log(String message) {
        
        enqueue(message);
        
    }

    private boolean overflowReported = false;

    void enqueue(String message) {

        synchronized (buffer) {

            // With bufferSize 500, messages 1 to 500 are queued, the 501st is replaced by the
            // marker (size 501), and later ones are dropped until the queue falls below 500, which
            // also clears overflowReported.
            if (buffer.size() < bufferSize) {

                buffer.addLast(message);
                overflowReported = false;
                buffer.notify();

            }
            else if (buffer.size() == bufferSize && ! overflowReported) {
                    
                message = "###!!!Event buffer overflow. Events have been missed. " + "(buffer=" + name + '_' + Integer.toString(sinkNumber) + " size=" + Integer.toString(bufferSize) + ")!!!###";
                buffer.addLast(message);
 
                overflowReported = true;
                buffer.notify();
                    
            }

        }
                
    } // enqueue

    /**
     * A null writer drops messages silently. Any exception from write or flush becomes a
     * CgateSocketIOException, which makes run detach and close the sink.
     */
    protected void write(String message) throws CgateSocketIOException {
        
        if (writer != null) {

            if (prefix != null)
                message = prefix + message;

            try {

                writer.write(message + "\r\n");        
                writer.flush();

                return;
            
            }
            catch (Exception e) {

                throw new CgateSocketIOException(
                    "EventSink-" + name
                    + ": ERROR ENCOUNTERED WHILE WRITING: "
                    + e.getMessage());
                
            }
            
        }

    } // write


    public final int getFilterLevel() {
    
        return filterLevel;
        
    }
    
    public final void setFilterLevel(int filterLevel) {
    
        this.filterLevel = filterLevel;
        
    }
    
    private int getBufferSize() {
    
        return bufferSize;
        
    }
    
    public final void setBufferSize(int bufferSize) {
    
        this.bufferSize = bufferSize;
        
    }
    
    private String getPrefix() {
    
        return prefix;
        
    }
    
    public final void setPrefix(String prefix) {
    
        this.prefix = prefix;
        
    }

} // class
