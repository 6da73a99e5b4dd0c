/*
 * Runs its own thread that takes commands from a transmit queue, holds back any that duplicate a
 * command still awaiting a reply (when the cache is on), and writes the rest to the output stream.
 * A command that expects a result is put on the shared result queue before it is written, so its
 * reply can be matched. When the network uses fast PCI and the command allows it, each command
 * gets a sequence char from 'g' to 'z', may have a repeated prefix stripped, and may be written
 * byte by byte under flow control. With PCI flow control on, transmit stays off until handleEcho
 * sees that char or restartIfStuck gives up waiting. Otherwise sendCommand writes the command
 * plainly, spaced by delayMillis, and interruptThread ends the loop by clearing thread.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.debug.DebugStrings;
import com.brinono.cgate.sys.SysEvent;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Iterator;

public final class CBusSender implements Debuggable, Runnable
{

    /**
     * The run loop goes on only while this is the running thread; callers on other threads that
     * pass allowFail give up once they see they are not this thread.
     */
    public Thread thread;
    private OutputStream output;
    public CommandQueue txQueue;
    public CommandQueue resultQueue;
    CBusBaseNetwork network;
    CBusSenderCache cache;
    /**
     * Minimum gap in milliseconds between plain sends, measured from lastSendTime.
     */
    private int delayMillis;
    private boolean compress = true;
    boolean cacheEnabled = true;
    public boolean txEnabled = true; // on by default
    long lastDisableTime;
    /**
     * Milliseconds transmit may stay disabled before restartIfStuck turns it back on; static, so
     * it is shared by every sender.
     */
    static long stuckTimeout = 10000;
    private long lastSendTime;
    /**
     * Next fast PCI sequence char; nextSequenceChar cycles it through 'g'..'z'.
     */
    private char sequenceChar = 'g';
    public char echoChar;
    private boolean traceEnabled = false;
    private PrintWriter trace;
    /**
     * Prefix of the last fast PCI command sent; a following command with the same prefix is sent
     * without it, and null forces the next command to be sent in full.
     */
    public String lastPrefix = null;

    public CBusSender(CBusBaseNetwork network, OutputStream output, int delayMillis, CommandQueue resultQueue)
    {
        this.network = network;
        this.output = output;
        this.txQueue = new CommandQueue();
        this.delayMillis = delayMillis;
        this.resultQueue = resultQueue;
        this.traceEnabled = network.commsDebug;

        try
        {
            // Only "yes", in any case, turns compression on; any other value such as "no" or
            // "true" turns it off.
            compress = network.getConfigValue("cbus.tx-compress", "yes").equalsIgnoreCase("yes");
        }
        catch (NumberFormatException e)
        {
            compress = true;
            SysEvent.log(3, 935, network.signature, "Syntax error: bad cbus.tx-compress value in C-Gate config");
        }

        try
        {
            cacheEnabled = network.getConfigValue("cbus.tx-cache", "yes").equalsIgnoreCase("yes");
        }
        catch (NumberFormatException e)
        {
            cacheEnabled = true;
            SysEvent.log(3, 935, network.signature, "Syntax error: bad cbus.tx-cache value in C-Gate config");
        }

        // enable the cache
        if (cacheEnabled)
        {
            // Created only when caching is on; run, sendNext, triggerCache and getDebugStrings all
            // check cacheEnabled before they touch it.
            cache = new CBusSenderCache(network, resultQueue);
        }
        // The thread starts inside the constructor, so every field it reads is set above this
        // line; priority 6 is one above the default.
        thread = new Thread(this, "CBusSender");
        thread.setPriority(6);
        thread.start();
    }

    @Override
    public final void run()
    {
        boolean cmdCached;
        HexUtil cmd;
        Thread current;

        // re-enable tx
        txEnabled = true;

        // The trace writer is read once, when the thread starts.
        trace = network.commDebugWriter;

        current = Thread.currentThread();
        while ((thread == current))
        {
            if ((cmd = txQueue.dequeue()) != null)
            {
                if (cacheEnabled)
                {
                    // tryCache holds the command back, and returns true, when a different command
                    // with the same context and the same text is already on the result queue; the
                    // held command is completed later through triggerCache, not sent.
                    cmdCached = cache.tryCache(cmd);

                    if (!cmdCached)
                    {
                        dispatchCommand(cmd);
                    }
                }
                else
                {
                    dispatchCommand(cmd);
                }
            }
        }
    }

    private void sendNext()
    {
        boolean cmdCached;
        HexUtil cmd = txQueue.dequeue();

        if (cmd != null)
        {
            if (cacheEnabled)
            {
                cmdCached = cache.tryCache(cmd);

                if (!cmdCached)
                {
                    dispatchCommand(cmd);
                }
            }
            else
            {
                dispatchCommand(cmd);
            }
        }
    }

    /**
     * Passes a completed command to the cache, which copies it into every held command with the
     * same context and text and signals each of them.
     */
    public final void triggerCache(HexUtil cmd)
    {
        if (cacheEnabled) cache.triggerPending(cmd);
    }

    private void dispatchCommand(HexUtil cmd)
    {
        String desc = "";

        if (resultQueue != null)
        {
            // Marking the command uncompressed makes sendFastPci leave its prefix in place.
            if (!network.syncFastPci)
            {
                // without fast PCI the command is sent uncompressed
                cmd.setUncompressed(true);
            }

            // Reads as isResponded || (isAwaitConfirm && !isConfirmed): only then is a result
            // awaited.
            if (cmd.isResponded() || cmd.isAwaitConfirm() && !cmd.isConfirmed())
            {
                // Enqueued before the write, so a reply that comes back at once already has a
                // command to match.
                resultQueue.enqueue(cmd, false);
            }
        }

        // sendFastPci falls back to sendCommand itself when fast PCI is not used, so this is the
        // only send path.
        if (sendFastPci(cmd, true))
        {
            // Without fast PCI, a mirrored command is handed back to the network as if it had been
            // received, built from its command string and packets.
            if (!network.syncFastPci && cmd.isMirrored())
            {
                network.processResponse(new CBusCommand(cmd.getCommandString(), network, cmd.getPackets()));
            }
        }
        else
        {
            // the command could not be sent: log and drop it
            if (cmd.context != null)
            {
                desc = cmd.context.getFormattedId() + " ";
            }

            // The label and packet code are appended only when the label is not the same String
            // object as the command string.
            desc += "Abandoning command: " + cmd.getCommandString()
                    + ((cmd.getCommandString() != cmd.label) ? (" (" + cmd.network.networkNumber + ": " + cmd.label) + cmd.getPacketCode() + ")" : "");

            SysEvent.log(SysEvent.a, 735, network.signature, desc);

            // Removed from both queues so that no reply is awaited for a command that was never
            // sent.
            txQueue.remove(cmd);
            resultQueue.remove(cmd);
        }
    }

    private synchronized boolean sendCommand(HexUtil cmd, boolean allowFail)
    {
        long timeNow;
        long timeExc;

        String unctCmd = cmd.getCommandString();

        // sleep for the specified period of time if needed

        timeNow = System.currentTimeMillis();
        // A negative gap, such as after the clock is set back, counts as zero. With delayMillis 50
        // and the last send 20 ms ago, the sender thread sleeps 30 ms.
        if ((timeExc = timeNow - lastSendTime) < 0)
        {
            timeExc = 0;
        }

        Thread current = Thread.currentThread();
        if (timeExc < delayMillis)
        {
            // Only the sender thread sleeps; other callers write without waiting.
            if (current == thread)
            {
                try
                {
                    Thread.sleep(delayMillis - timeExc);
                }
                catch (InterruptedException e)
                {
                }
            }
        }

        // A call from any thread other than the sender thread that passes allowFail returns false
        // here without writing.
        if (allowFail)
        {
            if (current != thread)
            {
                return false;
            }
        }

        // send the command
        try
        {
            this.output.write((unctCmd + "\r").getBytes());
            if (allowFail)
            {
                if (current != thread)
                {
                    return false;
                }
            }

            this.output.flush();
            if (traceEnabled && trace != null)
            {
                trace.print(new StringBuilder("[").append(unctCmd).append("\r]").toString());
                trace.flush();
            }
        }
        catch (Exception e)
        {
            // The error is logged and a reconnect requested only for the sender thread or an
            // allowFail caller; either way the send reports failure.
            if (allowFail || current == thread)
            {
                SysEvent.log(4, 827, network.signature, "cbus send error: " + e);
                network.addDeferredOperation(827);
                network.requestReconnect();
            }
            return false;
        }

        // emit logging event
        String desc = "";
        if (cmd.context != null)
        {
            cmd.context.incrementUseCount();
            desc = cmd.context.getFormattedId() + " ";
        }

        desc += "sent cmd: " + unctCmd + ((unctCmd != cmd.label) ? (" (" + cmd.network.networkNumber + ": " + cmd.label) + cmd.getPacketCode() + ")" : "");

        SysEvent.log(SysEvent.a, 735, network.signature, desc);

        // Updated only after a successful write, so a failed send does not delay the next one.
        lastSendTime = System.currentTimeMillis();

        // warn if the command has no context
        warnIfNoContext(cmd);

        return true;
    }

    public final synchronized boolean sendFastPci(HexUtil cmd, boolean allowFail)
    {
        // The fast path needs both fast PCI on the network and the command's own consent.
        if (!network.syncFastPci || !cmd.isFastPath(cmd.getCommandString()))
        {
            // no fast PCI, or the command must not use it: send it plainly
            cmd.setUncompressed(true);
            return sendCommand(cmd, allowFail);
        }
        String unctCmd;
        int seq;
        String toSend;
        final byte cmdBytes[];

        final Thread current = Thread.currentThread();
        unctCmd = cmd.getCommandString();

        // checks if txEnabled as well.
        try
        {
            // waitForFlow blocks until transmit is enabled; it returns false only for an allowFail
            // caller that is not the sender thread.
            if (!waitForFlow(current, allowFail, 5, false))
            {
                lastPrefix = null;
                return false;
            }

            // The sequence char is taken only once flow allows sending, so a send that gives up
            // here does not use one.
            seq = nextSequenceChar();
            cmd.setPacketCode((char) seq);

            // This local shadows the configured field: it is on only when compression is
            // configured and the command is not marked uncompressed.
            final boolean compress = this.compress && !cmd.isUncompressed();
            if (compress)
            {
                toSend = stripRepeatedPrefix(unctCmd);
            }
            else
            {
                // An uncompressed send still records its prefix, so a following compressed command
                // with that prefix can drop it.
                updatePrefix(unctCmd);
                toSend = unctCmd;
            }

            // The sequence char comes after the body and before "\r"; with sequence 'g', the body
            // "ABC" goes out as "ABCg\r".
            toSend += String.valueOf((char) seq);

            if (network.isLocalFlowControl())
            {
                // send byte by byte, waiting for flow control before each byte
                cmdBytes = (toSend + "\r").getBytes();

                if (!waitForFlow(current, allowFail, 5, false))
                {
                    lastPrefix = null;
                    return false;
                }

                // Each byte waits with lowDelay set, so it is written only when transmit is
                // enabled and the network has no input bytes waiting, checked every 10 ms.
                for (int i = 0; i < cmdBytes.length; i++)
                {
                    if (!waitForFlow(current, allowFail, 10, true))
                    {
                        lastPrefix = null;
                        return false;
                    }

                    // With echo-gating on, transmit stays off from the final byte until handleEcho
                    // sees this char or restartIfStuck fires.
                    if (network.pciFlowControl && i == cmdBytes.length - 1)
                    {
                        // remember the sequence char; its echo re-enables transmit
                        echoChar = (char) seq;
                        disableTransmit();
                    }
                    output.write(cmdBytes[i]);
                    this.output.flush();

                    if (traceEnabled && trace != null)
                    {
                        trace.print("[" + ((char) cmdBytes[i]) + "]");
                        trace.flush();
                    }
                }
            }
            else
            // send the whole command at once
            {
                // Checked both before and after the write, so a caller whose thread was replaced
                // stops without flushing.
                if ((current != thread) && allowFail) return false;
                // the echo tag is set before writing, so an echo that comes back at once is seen
                if (network.pciFlowControl) { echoChar = (char) seq; disableTransmit(); }
                this.output.write((toSend + "\r").getBytes());

                if ((current != thread) && allowFail) return false;
                this.output.flush();
                if (traceEnabled && trace != null)
                {
                    trace.print("[" + "(" + ((txEnabled) ? "e" : "d") + ")" + toSend + "\r]");
                    trace.flush();
                }
            }
            // The sent time is recorded only once the whole command has been written.
            cmd.markSentTime();

            network.helper.recordSend();

            // emit logging event
            String desc = "";
            if (cmd.context != null)
            {
                cmd.context.incrementUseCount();
                desc = cmd.context.getFormattedId() + " ";
            }

            desc += "sent cmd (fastpci): " + toSend + ((toSend != cmd.label) ? (" (" + cmd.network.networkNumber + ": " + cmd.label) + cmd.getPacketCode() + ")" : "");

            SysEvent.log(SysEvent.a, 735, network.signature, desc);

            // warn if the command has no context
            warnIfNoContext(cmd);
        }
        catch (Exception e)
        {
            // transmit was disabled before the write; a write that failed brings no echo to enable it
            enableTransmit();
            // As in sendCommand, only the sender thread or an allowFail caller logs the error and
            // asks for a reconnect.
            if (current == thread || allowFail)
            {
                SysEvent.log(4, 827, network.signature, "cbus send error (fast pci): " + e);
                network.addDeferredOperation(827);
                network.requestReconnect();
            }
            return false;
        }

        return true;
    }

    private void warnIfNoContext(HexUtil cmd)
    {
        if (cmd.context == null)
        {
            String warnMsg = "WARNING: No command context for command: " + cmd.getCommandString();
            SysEvent.log(SysEvent.a, 735, network.signature, warnMsg);

        }
    }

    public final void queueCommand(HexUtil cmd)
    {
        txQueue.enqueue(cmd, true);
    }

    /**
     * The chars run g, h, and so on to z, then wrap: when sequenceChar is 'z' the call returns 'z'
     * and resets it to 'g', giving 20 distinct chars in turn.
     */
    private synchronized char nextSequenceChar()
    {
        char result = sequenceChar;

        if (sequenceChar == 'z')
        {
            sequenceChar = 'g';
            return 'z';
        }

        sequenceChar++;

        return result;
    }

    /**
     * Each queued command for the context is marked inactive and taken off both the transmit and
     * result queues.
     */
    public final void cancelForContext(AccessToken context)
    {
        HexUtil cmd;
        for (Iterator<?> il = txQueue.findByNode(context).iterator(); il.hasNext();)
        {
            cmd = (HexUtil) il.next();
            cmd.active = false;
            txQueue.remove(cmd);
            resultQueue.remove(cmd);
        }
    }

    public final synchronized void cancelCommand(HexUtil cmd)
    {
        if (cmd == null) return;

        cmd.active = false;
        txQueue.remove(cmd);
        resultQueue.remove(cmd);
    }

    /**
     * Any value other than "tx", in any case, selects the result queue.
     */
    final String describeQueue(String param)
    {
        CommandQueue q;
        if (param.equalsIgnoreCase("tx"))
        {
            q = txQueue;
        }
        else
        {
            q = resultQueue;
        }

        if (q != null)
        {
            return q.describe();
        }
        else
        {
            return "[queue not available]";
        }
    }

    final void enableTransmit()
    {
        txEnabled = true;
    }

    public final void disableTransmit()
    {
        txEnabled = false;
        lastDisableTime = System.currentTimeMillis();
    }

    /**
     * buffer[0] is compared with the awaited sequence char and buffer[1] decides whether the
     * prefix is kept, so the buffer needs at least two chars. A second char other than '.' means
     * the next compressed command goes out in full.
     */
    final void handleEcho(char[] buffer)
    {
        // any reply other than '.' clears the remembered prefix
        if (buffer[1] != '.')
        {
            lastPrefix = null;
        }
        if (buffer[0] == echoChar)
        {
            txEnabled = true;
        }
    }

    public final boolean isTxEnabled()
    {
        return this.txEnabled;
    }

    final void restartIfStuck()
    {
        // re-enable transmit if it has been disabled for too long
        long now = System.currentTimeMillis();

        // Fires only when the gap is strictly more than stuckTimeout; with the default 10000,
        // transmit disabled at t=0 is turned back on by a call at t=10001 but not by one at
        // t=10000.
        if (!txEnabled && (now - lastDisableTime) > stuckTimeout)
        {
            txEnabled = true;
            SysEvent.log(2, 834, network.signature, "Restarting stuck transmitter");
        }
    }

    /**
     * thread is cleared before the interrupt, so the run loop and any waiting allowFail caller see
     * on waking that they are no longer the sender thread.
     */
    final void interruptThread()
    {
        Thread liveThread = thread;
        thread = null;

        if (liveThread != null)
        {
            liveThread.interrupt();
        }
    }

    /**
     * The hex byte at chars 5..7 gives the prefix length as 7 + (size / 9) * 2 with integer
     * division; for "12" (18) that is 7 + 2 * 2 = 11 chars. A matching prefix, ignoring case, is
     * removed; a different one is recorded; a command of 7 chars or fewer, or one without a
     * leading backslash, clears lastPrefix.
     */
    private String stripRepeatedPrefix(String unctCmd)
    {
        // work out if we should strip the prefix.
        if (unctCmd.length() > 7 && unctCmd.startsWith("\\"))
        {
            int size = HexUtil.parseHexByte(unctCmd.substring(5, 7));
            int pos = 7 + (size / 9 * 2);

            if (unctCmd.substring(0, pos).equalsIgnoreCase(lastPrefix))
            {
                unctCmd = unctCmd.substring(pos);
            }
            else
            {
                lastPrefix = unctCmd.substring(0, pos);
            }
        }
        else
        {
            lastPrefix = null;
        }

        return unctCmd;
    }

    /**
     * Computes the prefix the same way as stripRepeatedPrefix but never strips it, and leaves
     * lastPrefix as it is for short or unprefixed commands.
     */
    private void updatePrefix(String unctCmd)
    {
        int size;
        int pos;
        if (unctCmd.length() > 7 && unctCmd.startsWith("\\"))
        {
            size = HexUtil.parseHexByte(unctCmd.substring(5, 7));
            pos = 7 + (size / 9 * 2);

            if (!unctCmd.substring(0, pos).equalsIgnoreCase(lastPrefix))
            {
                lastPrefix = unctCmd.substring(0, pos);
            }
        }
    }

    public final void clearPrefix()
    {
        this.lastPrefix = null;
    }

    /**
     * Loops while transmit is disabled, or, with lowDelay, while the network has input bytes
     * waiting, sleeping sleepMillis each pass. There is no overall timeout: it returns false only
     * for an allowFail caller that is no longer the sender thread, and every 10 s of waiting it
     * logs the state and restarts its timer. An interrupt only ends the current sleep.
     */
    private boolean waitForFlow(Thread sndThread, boolean allowFail, int sleepMillis, boolean lowDelay)
    {
        long startTime = System.currentTimeMillis();
        long timeElapsed;
        while (!txEnabled || (lowDelay && network.getAvailableInput() > 0))
        {
            try
            {
                Thread.sleep(sleepMillis);
            }
            catch (InterruptedException e)
            {
            }
            if (sndThread != thread && allowFail) return false; /* thread should be killed */

            // debugging
            timeElapsed = System.currentTimeMillis() - startTime;
            if (timeElapsed > 10000)
            {
                SysEvent.log(SysEvent.a, 827, network.signature,
                        "CBusSender waiting for flow control.  txEnabled=" + txEnabled + " serialInputBytes="
                                + network.getAvailableInput());
                startTime = System.currentTimeMillis();
            }
        }
        return true; // we can send
    }

    /**
     * The result queue and, when enabled, the cache are listed indented one level under the
     * "Sender: " heading.
     */
    @Override
    public final DebugStrings getDebugStrings()
    {
        DebugStrings ds = new DebugStrings();

        ds.add("Sender: ");

        ds.addAll(resultQueue.getDebugStrings().indent(1));

        if (cacheEnabled)
        {
            ds.addAll(cache.getDebugStrings().indent(1));
        }
        else
        {
            ds.add("Sender Cache: disabled.");
        }
        return ds;
    }
}
