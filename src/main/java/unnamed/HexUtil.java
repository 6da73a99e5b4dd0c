/*
 * Static helpers here convert between hex text, ints and chars, compute a two's-complement byte
 * checksum, and pack group and index fields into one code byte. Instances hold the state of one
 * outgoing command. transmit resolves the network, takes timeout and retry limits from overrides
 * or the network, and passes the command to network.sendCommand. Incoming confirm characters reach
 * processConfirm and reply lines reach addLine, and both wake any thread blocked in
 * waitForResponse or waitForConfirm on this object's monitor. On a timeout, waitForResponse resets
 * the command and transmits again until retryLimit is used up. Subclasses decide through
 * matchesEcho and matchesReply which lines belong to the command.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.cbus.core.CBusNetworkException;
import com.brinono.cgate.sys.SysEvent;

import java.util.Arrays;

public abstract class HexUtil
{
    private static String resetEscape = "\\46";
    private static String broadcastEscape = "\\05";
    private static String commandEscape = "\\03";
    private static char dotTerminator = '.';
    private static char hashTerminator = '#';
    private static char dollarTerminator = '$';
    private static char percentTerminator = '%';
    /**
     * Length of the packets array created in the constructor.
     */
    private int packetSlots = 12;
    public HexUtil next;
    public AccessToken context;
    public String commandString;
    public java.lang.String label;
    private String tag;
    protected CBusBaseNetwork owner;
    private String text;
    public CBusBaseNetwork network;
    public int expectedLines;
    private int spare;
    public boolean responded;
    /**
     * Sizes lines and lineCommands in the constructor; addLine stops storing once receivedLines
     * reaches it.
     */
    protected int maxLines = 7;
    public Thread worker;
    /**
     * Overwritten on every transmit, by customTimeout when that is zero or more, otherwise by
     * network.responseDelay; it serves as the wait period and as the base for the timeout checks.
     */
    private int timeoutMs = 3000;
    /**
     * -1 means take the network's response delay.
     */
    private int customTimeout = -1;
    protected boolean awaitConfirm = false;
    private boolean abandoned = false;
    public boolean fastWrite = false;
    protected boolean singleShot = false;
    private int retryLimit = 2;
    /**
     * -1 takes network.retries for both limits, 0 or more replaces them, and any other negative
     * keeps the previous values.
     */
    public int retryOverride = -1;
    public int retries = 0;
    private int maxSends = 2;
    protected int sendCount = 0;
    private int abortCount = 0;
    /**
     * When true, a '#' terminator counts as a successful confirm in processConfirm, just like '.'.
     */
    protected boolean hashIsFinal = false;
    private boolean noResponseCheck = true;
    private boolean confirmCheck = true;
    protected boolean autoFinish = true;
    public boolean autoComplete = true;
    public boolean active = true;
    private boolean pending;
    public boolean useNetworkFastWrite = false;
    public boolean mirrored = false;
    protected boolean sent = false;
    protected CBusUnitInfo[] packets = null;
    protected int packetCount = 0;
    /**
     * Passed to the network's recordCommandFailure so the failure can be tied to this command.
     */
    int sequenceNo = -1;
    protected long requestTime;
    protected long sentTime;
    protected String[] lines;
    protected CBusCommand[] lineCommands;
    /**
     * Compared with confirm[0] in processConfirm and matchesConfirm; reset puts it back to a
     * space.
     */
    protected char packetCode = ' ';
    private boolean confirmed = false;
    /**
     * Cleared before each wait in waitForResponse; if it is true afterwards, the loop restarts
     * without counting a retry.
     */
    protected boolean wokeUp = false;
    /**
     * Holds confirm[1] from the last matching confirm; waitForResponse uses it to pick the retry
     * reason, and reset sets it to 0.
     */
    private char terminator = 0;
    protected boolean complete = false;
    protected boolean responseHandled = false;
    protected int receivedLines;
    /**
     * Time the last line was accepted; zero means none, and the timeout checks then measure from
     * sentTime.
     */
    protected long responseTime = 0;
    protected boolean forceComplete = false;
    public boolean cleared = false;
    private boolean uncompressed = false;
    protected boolean forcePlain = false;
    protected boolean allowFast = true;

    /**
     * Turns each of size digit pairs into one char, so ("4142", 2) gives "AB"; a non-hex pair
     * returns null.
     */
    public static String hexToText(String hex, int size)
    {
	int i;
	String result = "";
	int value;
	try {
	    for (i = 0; i < size; i++) {
		value = Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
		result = result + (char) value;
	    }
	    return result;
	} catch (java.lang.NumberFormatException e) {
	    return null;
	}
    }
    
     /**
      * Only the first two characters are parsed, so "1A7" gives 0x1A = 26; non-hex text throws
      * NumberFormatException, which isTypeSix catches.
      */
     public static final int parseHexByte(String value)
     {
         if (value.length() > 2)
         {
             value = value.substring(0, 2);
         }
         return Integer.parseInt(value,16);
     }

    // sum of the hex byte values, -1 if the text is not hex
    public static int sumHexBytes(String hex)
    {
        int i, result = 0;
        int value;
        try {
            // The loop runs length/2 times, so an odd trailing digit is ignored: "0102F" sums to
            // 1+2 = 3.
            for (i = 0; i < (hex.length() / 2); i++) {
                value = Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
                result += value;
            }
            return result;
        } catch (java.lang.NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Returns the byte that brings the sum to 0 mod 256. For "0510" the sum is 0x15, 0x15^0xFF =
     * 0xEA, plus 1 gives 0xEB, and 0x15+0xEB = 0x100. Non-hex input sums to -1 and yields "01".
     */
    public static String hexChecksum(String hex)
    {
        int result;
        result = sumHexBytes(hex);
        result &= 0xff;
        result &= 0xff;
        result = ((result ^ 0xff) + 1);
        // Needed when the low byte of the sum is 0: 0xFF+1 = 0x100, which masks to 00.
        result &= 0xff;
        return toHexByte(result);
    }

    /**
     * The byte count is (length+1)/2, and values above 2^(8n-1)-1 have 2^(8n) taken off. "FF"
     * gives 255-256 = -1, while "0080" uses two bytes and stays 128.
     */
    public static int parseSignedHex(String value)
    {
        int ii = 0;
        int bytes = value.length();
        bytes++;
        bytes /= 2;
        double max = Math.pow(2, (bytes << 3) - 1) - 1;
        double max2 = Math.pow(2, (bytes << 3));
        ii = Integer.parseInt(value, 16);
        if (ii > max) {
            ii = (int) (ii - max2);
        }

        return ii;
    }

    /**
     * Casts each int to a char and trims the result; {72,105,32} from 0 with length 3 gives "Hi".
     * It returns null for a null array or a length longer than the array, and startIndex+length
     * past the end throws.
     */
    public static String intsToText(int[] values, int startIndex, int length)
    {
        int ii;
        if (values == null || length > values.length) {
            return null;
        }
        StringBuffer b = new StringBuffer();
        for (ii = 0; ii < length; ii++) {
            b.append((char)values[startIndex + ii]);
        }
        String s = new String(b);
        s = s.trim();
        return s;
    }

    /**
     * Always yields two uppercase digits: 5 gives "05". Anything needing more digits, including
     * every negative value (eight hex digits), becomes "FF".
     */
    public static final String toHexByte(int value)
    {
        String s = Integer.toHexString(value);
        if (s.length() < 2) {
            s = "0" + s;
        }
        if (s.length() > 2) {
            s = "FF";
        }
        return s.toUpperCase();
    }

    public static final String toPaddedHex(int value, int numBytes)
    {
        String s = Integer.toHexString(value);
        // Left-pads to 2*numBytes digits but never cuts, so 0x1234 with one byte stays "1234".
        for (; s.length() < (numBytes << 1); s = "0" + s);
        return s.toUpperCase();
    }

    public static final String toUnsignedHex(int value, int numberBytes)
    {
        // Adds 2^(8n) to negative values, so -1 with two bytes becomes 65535 and then "FFFF".
        if (value < 0) {
            value = (int) (value + Math.pow(2, (numberBytes << 3)));
        }
        String data = Integer.toHexString(value);
        for (; (data.length() < numberBytes << 1); data = "0" + data);
        return data.toUpperCase();
    }

    /**
     * Clamps numBytes to 2..4 and keeps that many bytes of the little-endian form: 0x1234 with 2
     * gives "34120000" cut to "3412".
     */
    public static String leadingHexBytes(int value, int numBytes)
    {
        String tempString;
        if (numBytes < 2) {
            numBytes = 2;
        } else if (numBytes > 4) {
            numBytes = 4;
        }
        tempString = toLittleEndianHex(value);
        tempString = tempString.substring(0, numBytes << 1);
        return tempString;
    }

    /**
     * Pads the hex to eight digits and reverses the byte pairs: 0x1234 becomes "00001234" and then
     * "34120000". The digits stay lowercase.
     */
    public static String toLittleEndianHex(int value)
    {
        StringBuffer s = new StringBuffer(Integer.toString(value, 16));
        for (; s.length() < 8; s = s.insert(0, "0"));
        return s.substring(6, 8) + s.substring(4, 6) + s.substring(2, 4)
            + s.substring(0, 2);
    }

    private static boolean isExtendedFormat(int value)
    {
        return (value & 0x80) != 0;
    }

    /**
     * Bit 7 selects the layout. Extended bytes keep 5 index bits and 2 group bits (0xA5 gives
     * index 5, group 1); others keep 3 index bits and 4 group bits (0x2B gives index 3, group 5).
     */
    public static int extractIndex(int value)
    {
        int index = 0;
        if (isExtendedFormat(value)) {
            index = value & 0x1f;
        } else {
            index = value & 0x7;
        }
        return index;
    }

    private static int extractGroup(int value)
    {
        int group = 0;
        if (isExtendedFormat(value)) {
            group = value >> 5;
            group &= 0x3;
        } else {
            group = value >> 3;
            group &= 0xf;
        }
        return group;
    }

    /**
     * Inverse of extractIndex and extractGroup: buildCode(true, 1, 5) = 0x80|0x20|5 = 0xA5. The
     * asserts only run with -ea; otherwise the masks drop extra high bits.
     */
    public static int buildCode(boolean extended, int group, int index)
    {
        int code = 0;
        if (extended) {
            assert group <= 0x3;
            code = 0x80 | ((group & 0x3) << 5) | (index & 0x1f);
        } else {
            assert group <= 0xf;
            code = ((group & 0xf) << 3) | (index & 0x7);
        }
        return code;
    }

    /**
     * True when the low three bits of the first byte are 6, as for "86" or "0E". It returns false
     * for null, strings under two characters or non-hex text.
     */
    public static boolean isTypeSix(String pciCode)
    {
        int codeOffset = 0;
        if ((pciCode == null) || (pciCode.length() < 2)) {
            return false;
        }
        try {
            codeOffset = parseHexByte(pciCode.substring(0, 2));
        } catch (java.lang.NumberFormatException nfe) {
            return false;
        }

        if ((codeOffset & 0x7) == 0x6) {
            return true;
        }

        return false;
    }

    public static boolean isHeaderPrefix(String pciCode)
    {
        // The match is case-sensitive and a null argument throws.
        if (pciCode.startsWith("86") || pciCode.startsWith("06")) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean hasSpecialSuffix(String pciCode)
    {
        // Also requires characters 8 and 9 to read "32"; a matching prefix on a string shorter
        // than ten characters throws StringIndexOutOfBoundsException.
        if (isHeaderPrefix(pciCode) && pciCode.substring(8, 10).equals("32")) {
            return true;
        }
        return false;
    }

    /**
     * Clears the results of one attempt before waitForResponse transmits again. retries,
     * sendCount, abortCount and commandString are kept, so the counts add up across attempts;
     * lineCommands keeps old entries until new lines overwrite them.
     */
    public void reset()
    {
        this.requestTime = 0;
        this.sentTime = 0;
        this.packetCode = ' ';
        this.confirmed = false;
        this.complete = false;
        this.terminator = 0;
        this.responseHandled = false;
        this.forceComplete = false;
        this.cleared = false;

        this.receivedLines = 0;
        int mL = 7;
        for (int iii = 0; iii < mL; iii++) {
            this.lines[iii] = "";
        }
        this.responseTime = 0;
    }

    /**
     * Takes the response state of another command. The arrays are copied, but the CBusCommand
     * objects inside are shared; requestTime, packetCode, terminator and awaitConfirm are not
     * copied.
     */
    public final void copyFrom(HexUtil hb)
    {
        this.sentTime = hb.sentTime;
        this.confirmed = hb.confirmed;
        this.complete = hb.complete;
        this.responseHandled = hb.responseHandled;
        this.forceComplete = hb.forceComplete;
        this.cleared = hb.cleared;

        this.receivedLines = hb.receivedLines;
        this.lines = Arrays.copyOf(hb.lines, hb.lines.length);
        this.lineCommands =
            Arrays.copyOf(hb.lineCommands, hb.lineCommands.length);

        this.responseTime = hb.responseTime;
    }

    public final boolean isRetried()
    {
        if (this.retries > 0) {
            return true;
        } else {
            return false;
        }
    }

    public HexUtil(CBusUnitInfo first)
    {
        // The first packet goes in slot 0 and both overrides start at -1, so transmit uses the
        // network's timeout and retry values.
        lines = new String[maxLines];
        lineCommands = new CBusCommand[maxLines];
        packets = new CBusUnitInfo[packetSlots];
        packets[0] = first;
        this.packetCount = 1;
        this.receivedLines = 0;
        this.expectedLines = 0;

        this.responded = false;
        customTimeout = -1;
        retryOverride = -1;
    }

    public final void setContext(AccessToken context)
    {
        this.context = context;
    }

    public final AccessToken getContext()
    {
        return this.context;
    }

    public void send() throws CBusCommandException
    {
        // A retry count of 0 marks the first attempt, and only that attempt runs reportFailure.
        transmit(0);
    }

    public void transmit(final int retryCount) throws CBusCommandException
    {
        ManagedObject mobj;

        // label keeps the text as sent; waitForResponse copies it back into commandString before
        // each retry.
        this.label = this.commandString;
        this.requestTime = System.currentTimeMillis();

        if (this.network == null) {
            // With no network set, the object registered under a null key is used, but only if it
            // is a CBusBaseNetwork.
            if ((mobj = ObjectRegistry.lookup(null)) != null
                && (mobj instanceof CBusBaseNetwork)) {
                this.network = (CBusBaseNetwork) mobj;
            } else {
                throw new CBusCommandException(
                    0,
                    "Network not defined or available",
                    401,
                    "Network not defined or available");
            }
        }
        if (useNetworkFastWrite && this.network != null) {
            this.fastWrite = this.network.speedWrite;
        }
        // Worked case: retryOverride 0 allows no retries, because waitForResponse then finds
        // retries equal to retryLimit on the first timeout.
        if (customTimeout >= 0) {
            timeoutMs = customTimeout;
        } else {
            timeoutMs = network.responseDelay;
        }
        if (retryOverride >= 0) {
            maxSends = retryOverride;
            retryLimit = retryOverride;
        } else if (retryOverride == -1) {
            maxSends = network.retries;
            retryLimit = network.retries;
        }
        // The finally block lets reportFailure run even when sendCommand throws. The retransmits
        // from waitForResponse pass 1 and skip it.
        try {
            this.network.sendCommand(this);
        } finally {
            if (retryCount == 0 && this.autoComplete && !this.abandoned) {
                reportFailure();
            }
        }
        // Equivalent to !fastWrite || isResponseFlagged(), so a fast write whose first packet has
        // no flagged response never throws for a missing confirm.
        if ((fastWrite && isResponseFlagged()) || !fastWrite) {
            if (this.awaitConfirm && !this.confirmed) {
                throw new CBusCommandException(
                    827,
                    "C-Bus Send Error: Send failed (no confirm)",
                    408,
                    "Send failed (no confirm)");
            }
        }
    }

    public final void notifyNetwork()
    {
        if (network != null) {
            this.network.sendQueuedCommand(this);
        }
    }

    /**
     * The branches are tested in order. An expected but incomplete response is recorded on
     * network. Otherwise a missing confirm on a non-fast write is recorded on owner, if set.
     * Otherwise a complete response reports success unless singleShot. A confirmed command that
     * expects no response, with autoFinish true, reports nothing.
     */
    private void reportFailure()
    {
        if ((noResponseCheck) && (responded & (!complete))) {
            this.network.recordCommandFailure(this.sequenceNo,
                                              "no response (" + this.label
                                              + ")");
        } else if ((this.awaitConfirm && !this.confirmed & (!fastWrite))) {
            if (owner != null) {
                owner
                    .recordCommandFailure(this.sequenceNo,
                                          "confirm failed (" + this.label
                                          + ")");
            }
        } else {
            if (confirmCheck && responded && complete && !singleShot) {
                network.onCommandComplete(true);
            } else {
                // Reached when autoFinish is off or nothing was awaited; success is then reported
                // as !singleShot.
                if (!autoFinish || (!responded && !awaitConfirm)) {
                    network.onCommandComplete(!singleShot);
                }
            }
        }
    }

    public final String getCommandString()
    {
        return commandString;
    }

    public final void setCommandString(String d)
    {
        this.commandString = d;
    }

    public final boolean isResponded()
    {
        return this.responded;
    }

    public final void setResponded(boolean i)
    {
        this.responded = i;
    }

    /**
     * Takes effect at the next transmit; a negative value falls back to the network delay.
     */
    public final void setCustomTimeout(int i)
    {
        customTimeout = i;
    }

    public final void setExpectedLines(int expected)
    {
        expectedLines = expected;
    }

    private int getExpectedLines()
    {
        return this.expectedLines;
    }

    public final int getReceivedLines()
    {
        return this.receivedLines;
    }

    /**
     * Returns true only when the line is stored. Lines are refused while awaiting a confirm, if
     * they are blank, if they start with a backslash, '~' or "05", if they come from another
     * network, if the subclass matcher rejects them, or once maxLines is reached.
     */
    public boolean addLine(CBusCommand lineCmd, boolean isLine)
    {
        String cmdStr;

        // A line arriving when no response is expected, or after completion, still wakes waiters
        // so they recheck their state.
        if (!responded || complete) {
            wakeWaiters();
            return false;
        }
        if (!confirmed && awaitConfirm) {
            return false;
        }
        if (lineCmd.command == null) {
            return false;
        }
        cmdStr = lineCmd.command;

        if (cmdStr.trim().length() == 0) {
            return false;
        }
        if (cmdStr.startsWith("\\") || cmdStr.startsWith("~")
            || cmdStr.startsWith("05")) {
            return false;
        } else {
            if (lineCmd.network != this.network) {
                return false;
            }
            if (isLine) {
                if (!matchesLineInfo(lineCmd)) {
                    return false;
                }
            } else {
                if (!matchesReplyInfo(lineCmd)) {
                    return false;
                }
            }
            if (receivedLines >= maxLines) {
                return false;
            }
            lines[receivedLines] = cmdStr;
            lineCommands[receivedLines] = lineCmd;
            receivedLines++;
            responseTime = System.currentTimeMillis();
            // With expectedLines 2, the first line leaves the command waiting and the second sets
            // complete and wakes the waiter. With expectedLines 0, the first accepted line
            // completes it.
            if (receivedLines >= expectedLines || forceComplete) {
                complete = true;
                wakeWaiters();
            }
            return true;
        }
    }

    /**
     * Subclasses decide whether an echoed line belongs to this command; addLine uses this when
     * isLine is true.
     */
    protected abstract boolean matchesEcho(String data);

    /**
     * Subclasses decide whether a reply line belongs to this command; addLine uses this when
     * isLine is false.
     */
    protected abstract boolean matchesReply(String data);

    boolean matchesLineInfo(CBusCommand lineInfo)
    {
        return matchesEcho(lineInfo.command);
    }

    boolean matchesReplyInfo(CBusCommand replyCmd)
    {
        return matchesReply(replyCmd.command);
    }

    /**
     * Returns the internal array, not a copy; only the first receivedLines slots hold lines from
     * the current attempt.
     */
    public final String[] getLines()
    {
        return lines;
    }

    public final CBusCommand[] getLineCommands()
    {
        return lineCommands;
    }

    public final void markSentTime()
    {
        this.sentTime = System.currentTimeMillis();
    }

    public final void bindThread()
    {
        this.worker = Thread.currentThread();
    }

    public final boolean isComplete()
    {
        return this.complete;
    }

    public final void markAbandoned(boolean flag)
    {
        this.abandoned = true;
    }

    /**
     * Loops on this object's monitor until the command completes, retries run out, sendCount
     * passes maxSends, the thread is interrupted, or there is no owner reader. A wake from
     * processConfirm on '#', '%' or '$' leaves complete and wokeUp false, so it is handled like a
     * timeout and the retry starts at once. With retryLimit 2 and no reply, the first two timeouts
     * retransmit and the third logs the limit and returns, for three sends in all.
     */
    public final void waitForResponse()
    {
        while (true) {
            if (complete) {
                return;
            }
            if (retries > retryLimit) {
                return;
            }
            try {
                wokeUp = false;
                waitMillis(timeoutMs);
                if (sendCount > maxSends) {
                    return;
                }
                if (complete) {
                    return;
                }
                // After markAbandoned, a plain timeout ends the wait, while a flagged wake keeps
                // waiting.
                if (abandoned) {
                    if (!wokeUp) {
                        return;
                    } else {
                        continue;
                    }
                }
                if (wokeUp) {
                    continue;
                }
                // The command goes to the owner's reader before the retry is decided.
                if (owner != null && owner.reader != null) {
                    owner.reader.dispatchReceived(this);
                    if (this.retries < this.retryLimit) {
                        ++this.retries;
                        this.owner.commandStats.increment("SendRetry");
                        String timeoutReason;
                        if (this.terminator == '#') {
                            ++this.sendCount;
                            // Only hash aborts count toward isAbortLimitReached.
                            ++this.abortCount;
                            timeoutReason =
                                "command aborted due to hash terminator";
                        } else if (this.terminator == '$') {
                            ++this.sendCount;
                            timeoutReason =
                                "command aborted due to dollar sign terminator";
                        } else if (this.terminator == '%') {
                            ++this.sendCount;
                            try {
                                SysEvent
                                    .log(
                                        2,
                                        827,
                                        owner.signature,
                                        "C-Bus Clock failure.  Enabling gateway clock and waiting one second.");
                                // Calls startIdentify with -2 and then sleeps a second before the
                                // retry goes out; any network exception is ignored, and the retry
                                // still happens.
                                owner
                                    .startIdentify(
                                        ((ResponseListener) (null)),
                                        -2);
                                try {
                                    Thread.sleep(1000L);
                                } catch (InterruptedException ie) {}
                            } catch (CBusNetworkException e) {}
                            timeoutReason =
                                "command aborted due to clock failure";
                        } else {
                            timeoutReason =
                                "command timed out: " + this.label
                                + this.packetCode + " after "
                                + this.timeoutMs + "ms";
                        }

                        SysEvent
                            .log(
                                9,
                                759,
                                owner.signature,
                                timeoutReason + ", beginning retry "
                                + this.retries + " of " + this.retryLimit);

                        try {
                            // Restores the text as first sent, since insertByte may have rewritten
                            // commandString.
                            commandString = this.label;

                            owner.checkPciBeforeRetry(this);
                            reset();
                            transmit(1);
                        } catch (CBusCommandException ce) {
                            SysEvent
                                .log(2, 827,
                                   owner.signature,
                                   "C-Bus Send Error: " + ce);
                        }
                    } else {
                        SysEvent
                            .log(
                                9,
                                759,
                                this.owner.signature,
                                "command timed out: " + this.label
                                    + this.packetCode
                                    + " after "
                                    + this.timeoutMs
                                    + "ms, retry limit of "
                                    + this.retryLimit
                                    + " reached");
                        return;
                    }
                    continue;
                }
                // Reached only when there is no owner or reader, so no retry is possible.
                SysEvent.log(
                    2,
                    827,
                    this.owner != null ? this.owner.signature : null,
                    "Command abandoned: " + this.label + this.packetCode
                        + " due to missing network.");
                return;
            } catch (InterruptedException ie) {
                return;
            }
        }
    }

    /**
     * Sets context and network together, for callers that have both at once.
     */
    public final void bind(AccessToken startContext, CBusBaseNetwork network)
    {
        this.context = startContext;
        this.network = network;
    }

    public final void setNetwork(CBusBaseNetwork network)
    {
        this.network = network;
    }

    public final void setOwner(CBusBaseNetwork owner)
    {
        this.owner = owner;
    }

    public final String getLineText(int lineNo)
    {
        // Indexes from 0 up to receivedLines reach the array; larger ones give null.
        if (lineNo > this.receivedLines) {
            return null;
        }
        return lines[lineNo];
    }

    public final CBusCommand getLineCommand(int lineNo)
    {
        if (lineNo > this.receivedLines) {
            return null;
        }
        return lineCommands[lineNo];
    }

    public boolean isCombinable(HexUtil nextCmd)
    {
        // The base class never combines commands; subclasses may override this.
        return false;
    }

    public final boolean isAwaitConfirm()
    {
        return this.awaitConfirm;
    }

    public final void setAwaitConfirm(boolean l)
    {
        this.awaitConfirm = l;
    }

    public final boolean isConfirmed()
    {
        return this.confirmed;
    }

    public final void markConfirmed(boolean flag)
    {
        this.confirmed = true;
    }

    public final void markResponseHandled(boolean flag)
    {
        this.responseHandled = true;
    }

    private boolean isResponseHandled()
    {
        return this.responseHandled;
    }

    /**
     * Polls every timeoutMs/2 and cannot return until markSentTime has set sentTime. On the first
     * pass, now equals sentTime, so the difference is 0. With timeoutMs 3000, an unconfirmed
     * command returns about 3000 ms after sending, and a confirm's wake ends the wait sooner.
     * Interrupts are ignored.
     */
    public final void waitForConfirm()
    {
        long now = this.sentTime;
        while (true) {
            if (this.sentTime != 0) {
                if (confirmed || now - this.sentTime >= timeoutMs) {
                    confirmWaitEnded();
                    return;
                }
            }
            try {
                waitMillis(timeoutMs / 2);
            } catch (InterruptedException ie) {}
            now = System.currentTimeMillis();
        }
    }

    /**
     * Hook run when the confirm wait ends or a confirm arrives; the base class does nothing.
     */
    protected void confirmWaitEnded()
    {
    }

    private void inheritFastWrite(CBusBaseNetwork startNetwork)
    {
        if (startNetwork != null) {
            this.fastWrite = startNetwork.speedWrite;
        }
    }

    /**
     * Each call uses up one send. With maxSends 2, the first two calls return true and the third
     * false.
     */
    public final boolean canSendAgain()
    {
        ++sendCount;
        if (sendCount <= maxSends) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean isFastWrite()
    {
        return this.fastWrite;
    }

    final void setPacketCode(char code)
    {
        this.packetCode = code;
    }

    public final char getPacketCode()
    {
        return this.packetCode;
    }

    // confirm[0] is the packet code, confirm[1] the terminator that followed it
    final boolean processConfirm(char[] confirm)
    {
        // Ignored unless a confirm or response is expected, and only the first confirm is taken.
        if (!awaitConfirm && !responded) {
            return false;
        }
        if (confirmed) {
            return false;
        }
        if (packetCode == confirm[0]) {
            terminator = confirm[1];
            // '.' confirms, and so does '#' when hashIsFinal is set. '#', '%' and '$' store the
            // terminator and wake the waiter so waitForResponse retries with that reason. Any
            // other character is stored but returns false.
            if (terminator != '.' && (!hashIsFinal || terminator != '#')) {
                if (terminator != '#' && terminator != '%'
                    && terminator != '$') {
                    return false;
                }
                wakeWaiters();
            } else {
                if (fastWrite) {
                    owner.queues.triggerCache(this);
                }
                owner.commandStats.increment("SendConfirmed");
                confirmed = true;
                confirmWaitEnded();
                // With a response still expected, the waiter keeps sleeping until addLine
                // completes it.
                if (!responded) {
                    wakeWaiters();
                }
            }
            return true;
        }
        return false;
    }

    /**
     * The same guards and packet-code test as processConfirm, without any of its side effects.
     */
    final boolean matchesConfirm(char[] confirm)
    {
        if (!awaitConfirm && !responded) {
            return false;
        }
        if (confirmed) {
            return false;
        }
        if (packetCode == confirm[0]) {
            return true;
        }
        return false;
    }

    public final boolean matchesCommandString(String s)
    {
        // A null commandString throws here.
        if (commandString.equalsIgnoreCase(s)) {
            return true;
        }
        return false;
    }

    public final boolean isAbortLimitReached()
    {
        // abortCount grows only on hash-terminated retries; with maxSends 0 this never returns
        // true.
        if (abortCount > 0 && abortCount >= maxSends) {
            return true;
        }
        return false;
    }

    // inserts a hex byte after the header and advances the offset byte by 9
    public final boolean insertByte(int value)
    {
        // Characters 0-2 form the prefix, 3-4 the first byte and 5-6 the offset byte. The new byte
        // goes after the prefix, followed by the advanced offset and then the old first byte.
        // "\03AB0012" with 0x5C gives "\035C09AB12"; an offset of 54 or any other value not in the
        // cases returns false and leaves the text unchanged.
        String hexValue = toHexByte(value);
        if (this.commandString.length() < 7) {
            return false;
        }
        String result;
        // This prefix is replaced by "\03", and the offset is set to 09 whatever it was.
        if (this.commandString.startsWith("\\05")) {
            result = "\\03" + hexValue + "09"
                + this.commandString.substring(3, 5)
                + this.commandString.substring(7, this.commandString.length());
        } else {
            int offset = parseHexByte(this.commandString.substring(5, 7));
            String prefix = this.commandString.substring(0, 3);
            String rest = this.commandString.substring(3, 5)
                + this.commandString.substring(7, this.commandString.length());
            switch (offset) {
            case 0:
                result = prefix + hexValue + "09" + rest;
                break;
            case 9:
                result = prefix + hexValue + "12" + rest;
                break;
            case 18:
                result = prefix + hexValue + "1B" + rest;
                break;
            case 27:
                result = prefix + hexValue + "24" + rest;
                break;
            case 36:
                result = prefix + hexValue + "2D" + rest;
                break;
            case 45:
                result = prefix + hexValue + "36" + rest;
                break;
            default:
                return false;
            }
        }
        this.commandString = result;
        return true;
    }

    private static boolean isSupported()
    {
        return false;
    }

    public final void setRetryOverride(int o)
    {
        this.retryOverride = o;
    }

    public final void disableNoResponseCheck(boolean flag)
    {
        // With this check off, an incomplete response in reportFailure falls through to the
        // confirm and completion branches.
        noResponseCheck = false;
    }

    /** A command marked uncompressed is always sent with its full header. */
    public final void setUncompressed(boolean flag)
    {
        this.uncompressed = flag;
    }

    public final boolean isUncompressed()
    {
        return this.uncompressed;
    }

    /** False when the text must go out without a confirmation tag. */
    protected boolean isFastPath(String str)
    {
        // The base version ignores str and answers from allowFast alone.
        return allowFast;
    }

    /** False when the command must not be held back by the sender cache. */
    protected boolean isCacheable(String str)
    {
        return !forcePlain;
    }

    public final boolean isSent()
    {
        return sent;
    }

    public final boolean isMirrored()
    {
        return this.mirrored;
    }

    public final CBusUnitInfo getFirstPacket(int index)
    {
        if (packets == null || packets.length <= 0) {
            return null;
        }
        return packets[0];
    }

    public final CBusUnitInfo[] getPackets()
    {
        return packets;
    }

    private int getPacketCount()
    {
        return this.packetCount;
    }

    public void onStart()
    {
        return;
    }

    /**
     * Reads the flag on the first packet's response and returns false when the array, packet or
     * response is missing; transmit uses it to decide whether a fast write must confirm.
     */
    public final boolean isResponseFlagged()
    {
        CBusUnitInfo currentPacket;
        boolean state = false;
        if (null == packets || packets.length <= 0) {
            return false;
        }
        currentPacket = packets[0];

        if (currentPacket == null) {
            return false;
        }
        if (currentPacket.response == null) {
            return false;
        }
        state = currentPacket.response.flagged;
        return state;
    }

    /**
     * wait needs the monitor, hence synchronized; a notify and a timeout return the same way, so
     * callers recheck their state.
     */
    private synchronized void waitMillis(int i) throws InterruptedException
    {
        wait(i);
        return;
    }

    /**
     * Wakes every thread waiting on this command, both the response and the confirm waits.
     */
    synchronized void wakeWaiters()
    {
        this.notifyAll();
    }

    public final void signal()
    {
        this.wakeWaiters();
    }

    /**
     * Measures from the last accepted line, or else from the send time, and is never true before
     * markSentTime. With timeoutMs 3000, it turns true at 3000 ms.
     */
    protected final boolean isTimedOut()
    {
        final long waitRun;
        long lastTime;
        if (this.responseTime > 0) {
            lastTime = this.responseTime;
        } else if (this.sentTime > 0) {
            lastTime = this.sentTime;
        } else {
            lastTime = 0;
        }
        waitRun = System.currentTimeMillis() - lastTime;
        if (lastTime > 0) {
            if (waitRun >= this.timeoutMs) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same base time as isTimedOut, but it needs more than four timeouts: over 12000 ms when
     * timeoutMs is 3000.
     */
    protected final boolean isStale()
    {
        final long waitRun;
        long lastTime;
        if (this.responseTime > 0) {
            lastTime = this.responseTime;
        } else if (this.sentTime > 0) {
            lastTime = this.sentTime;
        } else {
            lastTime = 0;
        }
        waitRun = System.currentTimeMillis() - lastTime;
        if (lastTime > 0) {
            if (waitRun > this.timeoutMs << 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Needs more than ten timeouts from the same base time: over 30000 ms when timeoutMs is 3000.
     */
    protected final boolean isExpired()
    {
        final int defaultExpiryMultiplier = 10;
        final long waitRun;
        long lastTime;
        if (this.responseTime > 0) {
            lastTime = this.responseTime;
        } else if (this.sentTime > 0) {
            lastTime = this.sentTime;
        } else {
            lastTime = 0;
        }
        waitRun = System.currentTimeMillis() - lastTime;
        if (lastTime > 0) {
            if (waitRun > this.timeoutMs * defaultExpiryMultiplier) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds one colon-separated line for logs. waitresp shows whether a response is expected and
     * gotresp whether it is complete.
     */
    public final String describeState()
    {
        String result = "";

        result += "cmd->" + commandString;
        result += ":pktcode->" + this.packetCode;
        result += ":waitcfm->" + (this.awaitConfirm ? "yes" : "no");
        result += ":gotcfm->" + (this.confirmed ? "yes" : "no");
        result += ":fastwrite->" + (this.fastWrite ? "yes" : "no");
        result += ":waitresp->" + (this.responded ? "yes" : "no");
        result += ":gotresp->" + (this.complete ? "yes" : "no");
        result += ":resplinecount->" + Integer.toString(this.receivedLines);
        result += ":reqtime->" + Long.toString(this.requestTime);
        result += ":senttime->" + Long.toString(this.sentTime);
        result += ":resptime->" + Long.toString(this.responseTime);
        return result;
    }
}
