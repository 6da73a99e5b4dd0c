package com.brinono.cgate.cbus.app;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.SysEvent;
import com.brinono.cgate.sys.expose.MethodException;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import unnamed.BlockCommand;
import unnamed.CBusUnitInfo;
import unnamed.EventLog;
import unnamed.FourPartCommand;
import unnamed.HexUtil;
import unnamed.LevelCommand;
import unnamed.StatusCommand;

/**
 * An extension to a CBus-based application, which adds support for methods that send label and setting commands.
 * <p>
 * Received SAL label messages are reported as the following events:
 * <ul>
 * <li><tt>label</tt>: the payload of a received SAL ASCII label message.
 * <li><tt>unicodelabel</tt>: the payload of a received SAL Unicode label message.
 * </ul>
 */
public class LabelSupportingApplication extends CBusBaseApplication {
    /**
     * Creates a new <tt>LabelSupportingApplication</tt> object.
     * 
     * @param network
     *            the CBus network object
     * @param application
     *            the CBus application id
     * @param signature
     *            the application signature
     * @param description
     *            the application description
     */
    public LabelSupportingApplication(CBusBaseNetwork network, int application, String signature, String description) {
        super(network, application, signature, description);
    }

    /**
     * Sends start, header, an append-and-text pair for each text chunk of at most 12 characters,
     * then show. A failed step throws at once and stops the sequence; commands already sent are
     * not undone. Empty text sends only start, header and show.
     */
    public final void sendDynamicLabel(final int pageColour, final int displayMode, final int timeout,
            final int animationSpeed, final DynamicLabel label, final int logoNumber, final int scrollSpeed,
            final int textColour, final int blinking, CBusUnitInfo mit) throws MethodException {
        final String HEADER_NUM = "20";
        final String IMAGE_NUM = "21";
        final String DISPLAY_SHOW = "22";
        final int MAX_TEXT_LEN = 12;

        // Checked before anything is sent, so a null label sends nothing at all.
        if (label == null) {
            throw new MethodException("missing dynamic label");
        }

        CBusLabelCommand cmd;

        // send start command
        cmd = createLabelCommand(mit);
        cmd.setLabel(getUnitAddress(), 0, displayMode, 8, timeout, animationSpeed, HEADER_NUM);
        try {
            cmd.execute();
        } catch (CBusCommandException e) {
            throw new MethodException("dynamic label start command failed: " + e.getMessage());
        }

        DynamicLabel l = label;
        // count stays at 12 and drops only for the final short chunk. For example, 30 characters
        // go as 12, 12 and 6; exactly 12 go as one full chunk.
        int count = MAX_TEXT_LEN;
        String strToSend = l.hexData;
        String partialStr;

        // send header command
        cmd = createLabelCommand(mit);
        // The header goes once, after the start command and before any text. It carries all the
        // page, logo, scroll, colour and blink settings.
        cmd.setExtendedLabel(getUnitAddress(), pageColour, displayMode, timeout, animationSpeed, logoNumber,
                scrollSpeed, textColour, blinking, "");
        try {
            cmd.execute();
        } catch (CBusCommandException e) {
            throw new MethodException("dynamic label header command failed: " + e.getMessage());
        }

        // send the label text in chunks
        while (strToSend.length() > 0) {
            if (strToSend.length() < MAX_TEXT_LEN) {
                count = strToSend.length();
            }
            partialStr = strToSend.substring(0, count);
            strToSend = strToSend.substring(count);

            // send append command
            cmd = createLabelCommand(mit);
            cmd.setLabel(getUnitAddress(), 0, displayMode, 8, timeout, animationSpeed, IMAGE_NUM);
            try {
                cmd.execute();
            } catch (CBusCommandException e) {
                throw new MethodException("dynamic append command failed: " + e.getMessage());
            }

            // send the text chunk
            cmd = createLabelCommand(mit);
            cmd.setTextLabel(getUnitAddress(), displayMode, 4, timeout, animationSpeed, partialStr);
            try {
                cmd.execute();
            } catch (CBusCommandException e) {
                throw new MethodException("dynamic icon send failed: " + e.getMessage());
            }
        }

        // issue show command
        cmd = createLabelCommand(mit);
        cmd.setLabel(getUnitAddress(), 0, displayMode, 8, timeout, animationSpeed, DISPLAY_SHOW);
        try {
            cmd.execute();
        } catch (CBusCommandException e) {
            throw new MethodException("use dynamic label command failed: " + e.getMessage());
        }
    }

    /**
     * Sends a basic label command to the wrapped CBus unit.
     * 
     * @param field
     *            SAL field
     * @param n
     *            number
     * @param criterion
     *            SAL criterion
     * @param timeout
     *            SAL timeout
     * @param function
     *            SAL function
     * @param mit
     *            the unit info object
     * @throws MethodException
     *             whenever something goes wrong
     */
    public final void sendLabelCommand(int field, int n, int criterion, int timeout, int function, CBusUnitInfo mit)
            throws MethodException {
        CBusLabelCommand cmd = createLabelCommand(mit);
        cmd.setWordLabel(getUnitAddress(), field, n, criterion, timeout, function);
        try {
            cmd.execute();
        } catch (CBusCommandException e) {
            throw new MethodException("command failed: " + e.getMessage());
        }
    }

    /**
     * Sends a basic label command to the wrapped CBus unit, with the specified text as payload.
     * 
     * @param field
     *            SAL field
     * @param n
     *            number
     * @param criterion
     *            SAL criterion
     * @param timeout
     *            SAL timeout
     * @param function
     *            SAL function
     * @param stringPayload
     *            the text payload
     * @param mit
     *            the unit info object
     * @throws MethodException
     *             whenever something goes wrong
     */
    public final void sendLabelTextCommand(int field, int n, int criterion, int timeout, int function,
            String stringPayload, CBusUnitInfo mit) throws MethodException {
        CBusLabelCommand cmd = createLabelCommand(mit);
        cmd.setLabel(getUnitAddress(), field, n, function, criterion, timeout, stringPayload);
        try {
            cmd.execute();
        } catch (CBusCommandException e) {
            throw new MethodException("command failed: " + e.getMessage());
        }
    }

    /**
     * Sends a basic label command to the wrapped CBus unit, with a converted string as payload.
     * 
     * @param field
     *            SAL field
     * @param criterion
     *            SAL criterion
     * @param timeout
     *            SAL timeout
     * @param function
     *            SAL function
     * @param asciiString
     *            the payload string, converted character by character before sending
     * @param mitObj
     *            the unit info object
     * @throws MethodException
     *             whenever something goes wrong
     */
    public final void sendEncodedLabel(int field, int criterion, int timeout, int function, String asciiString,
            CBusUnitInfo mitObj) throws MethodException {
        CBusLabelCommand cmd = createLabelCommand(mitObj);
        cmd.setLabel(getUnitAddress(), field, criterion, 0, timeout, function,
                decodeUtf8Hex(asciiString));
        try {
            cmd.execute();
        } catch (CBusCommandException e) {
            throw new MethodException("command failed: " + e.getMessage());
        }
    }

    /**
     * Sends Unicode label commands to the wrapped CBus unit.
     * <p>
     * <b>Specifics of the implementation:</b> the payload is split into chunks of at most 26 characters, or 24
     * characters if <tt>criterion</tt> is not negative; each chunk is sent as a separate Unicode label command.
     * 
     * @param field
     *            SAL field
     * @param n
     *            number
     * @param criterion
     *            SAL criterion
     * @param timeout
     *            SAL timeout
     * @param stringPayload
     *            the string payload
     * @param isRaw
     *            if true the string is sent as given, if false it is converted before sending
     * 
     * @param mit
     *            the unit info object
     * @throws MethodException
     *             whenever something goes wrong
     */
    public final void sendLabelChunks(int field, int n, int criterion, int timeout, String stringPayload,
            Boolean isRaw, CBusUnitInfo mit) throws MethodException {
        // A negative criterion means non-paged, with 26-character chunks and prefix 2. Otherwise
        // the label is paged, with 24-character chunks and prefix 3.
        int PAGED = 3;
        int NON_PAGED = 2;

        CBusUnicodeLabelCommand cmd;
        Map<Integer, String> m = new LinkedHashMap<Integer, String>();

        int maxStrLen;
        int field2;
        int prefix;
        String partialStr;
        String strToSend;
        int count;
        int mod;

        if (criterion < 0) {
            prefix = NON_PAGED;
            maxStrLen = 36 - 10;
        } else {
            prefix = PAGED;
            maxStrLen = 36 - 12;
        }

        // Convert the plain text payload
        if (!isRaw) {
            strToSend = toHexUtf8(stringPayload);
        } else {
            strToSend = stringPayload;
        }

        // The upper four bits of each key come from this random value, giving 0 to 254. The key is
        // (mod & 240) | prefix | position bits, since & binds tighter than |.
        mod = new Random().nextInt(255);

        // A payload of exactly maxStrLen characters, or an empty one, goes as a single chunk with
        // position bits 0x0C. For example, with mod 0x35 and prefix 2 the key is 0x3E.
        if (strToSend.length() <= maxStrLen) {
            // single chunk
            m.put(mod & 240 | prefix | 0x0C, strToSend);

        } else {
            // first chunk 0x00, middle chunks 0x04, last chunk 0x08
            field2 = 0x00;

            while (strToSend.length() > 0) {
                count = maxStrLen;
                // Only the final piece sets 0x08. The first piece can never be last, because this
                // branch runs only when the payload exceeds maxStrLen.
                if (count >= strToSend.length()) {
                    field2 = 0x08;
                    count = strToSend.length();
                }
                partialStr = strToSend.substring(0, count);
                strToSend = strToSend.substring(count);

                m.put(mod & 240 | prefix | field2, partialStr);

                if (field2 == 0x00) {
                    field2 = 0x04;
                }

                // Each chunk's upper nibble advances by one and wraps through the mask. For
                // example, with mod 0x35, non-paged, a 60-character payload gives keys 0x32, 0x46,
                // 0x5A for 26, 26 and 8 characters.
                mod += 16;
            }
        }

        // LinkedHashMap keeps insertion order, so chunks go out first to last. A failure stops the
        // remaining chunks, and earlier ones stay sent.
        for (Map.Entry<Integer, String> entry : m.entrySet()) {
            // A new command is built and prepared for every chunk; command objects are not reused.
            cmd = new CBusUnicodeLabelCommand(mit);
            cmd.bind(getContext(mit), getNetwork());

            cmd.setLabel(getUnitAddress(), entry.getKey(), field, n, criterion, timeout,
                    entry.getValue());

            try {
                cmd.execute();
            } catch (CBusCommandException ex) {
                throw new MethodException("command failed: " + ex.getMessage());
            }
        }
    }

    /**
     * Sends a label 'reset' command to the wrapped CBus unit.
     * 
     * @param field
     *            SAL field
     * @param n
     *            number
     * @param timeout
     *            SAL timeout
     * @param mit
     *            the unit info object
     * @throws MethodException
     *             whenever something goes wrong
     */
    public final void sendLabelReset(int field, int n, int timeout, CBusUnitInfo mit) throws MethodException {
        CBusLabelCommand cmd = createLabelCommand(mit);
        cmd.setLabel(getUnitAddress(), field, n, 6, timeout, 0, "");
        try {
            cmd.execute();
        } catch (CBusCommandException e) {
            throw new MethodException("command failed: " + e.getMessage());
        }
    }

    /**
     * Sends a label 'status' command to the wrapped CBus unit.
     * 
     * @param blockStart
     *            blockStart
     * @param mit
     *            the unit info object
     * @throws MethodException
     *             whenever something goes wrong
     */
    public final void sendLabelQuery(int blockStart, CBusUnitInfo mit) throws MethodException {
        StatusCommand cmd = new StatusCommand(mit);
        cmd.bind(getContext(mit), getNetwork());
        // blockStart is passed through unchecked.
        cmd.setStatus(blockStart);
        try {
            cmd.execute();
        } catch (CBusCommandException e) {
            throw new MethodException("command failed: " + e.getMessage());
        }
    }

    /**
     * Sends a 'set kfi' command to the wrapped CBus unit.
     * 
     * @param p1
     *            The values
     * @param p2
     *            The values
     * @param mit
     *            the unit info object
     * @throws MethodException
     *             whenever something goes wrong
     */
    public final void sendLabelSetting(int p1, int p2, CBusUnitInfo mit) throws MethodException {
        LevelCommand cmd = new LevelCommand(mit);
        cmd.bind(getContext(mit), getNetwork());
        cmd.setLevels(p1, p2);
        try {
            cmd.execute();
        } catch (CBusCommandException e) {
            throw new MethodException("command failed: " + e.getMessage());
        }
    }

    /**
     * Sends a label "get kfi" command to the wrapped CBus unit. The result is a series of 8 values.
     * 
     * @param blockStart
     *            blockStart
     * @param res
     *            the response object
     * @throws MethodException
     *             whenever something goes wrong
     */
    public final void queryKfiValues(int blockStart, Response res) throws MethodException {
        BlockCommand cmd = new BlockCommand(res.createResultInfo());
        cmd.bind(getContext(res.createResultInfo()), getNetwork());
        cmd.setTarget(blockStart);
        try {
            cmd.execute();
        } catch (CBusCommandException e) {
            throw new MethodException("command failed: " + e.getMessage());
        }
        // Exactly one response is required. Zero or several responses are reported as 524 lines
        // rather than thrown.
        if (cmd.getReceivedLines() == 0) {
            res.setPendingReplyWithSignature(524, this.signature, "No response.");
        } else {
            if (cmd.getReceivedLines() > 1) {
                res.setPendingReplyWithSignature(524, this.signature, "Too many responses.");
            } else {
                String responseString = cmd.getLineText(0);
                int[] levels = BlockCommand.parseLevels(responseString);
                if (levels == null) {
                    throw new MethodException("Could not extract KFI values");
                }
                // This loop relies on parseLevels returning at least 8 values. Fewer would end in
                // an ArrayIndexOutOfBoundsException, not a MethodException.
                for (int iii = 0; iii < 8; iii++) {
                    res.setPendingReply(300, "kfi" + String.valueOf(iii + 1) + "=" + levels[iii]);
                }
            }
        }
    }

    /**
     * Sends a label-settings command to the wrapped CBus unit. Each pair of values is packed into one byte, the
     * high value in the upper four bits and the low value in the lower four bits.
     * 
     * @param mode
     *            The first value, sent as is
     * @param low1
     *            The low half of the first pair
     * @param high1
     *            The high half of the first pair
     * @param low2
     *            The low half of the second pair
     * @param high2
     *            The high half of the second pair
     * @param low3
     *            The low half of the third pair
     * @param high3
     *            The high half of the third pair
     * @param low4
     *            The low half of the fourth pair
     * @param high4
     *            The high half of the fourth pair
     * @param mit
     *            the unit info object
     * @throws MethodException
     *             whenever something goes wrong
     */
    public final void sendLabelOptions(int mode, int low1, int high1, int low2, int high2, int low3, int high3,
            int low4, int high4, CBusUnitInfo mit) throws MethodException {
        FourPartCommand cmd = new FourPartCommand(mit);
        cmd.bind(getContext(mit), getNetwork());
        cmd.channelId = mode;
        // Each half is masked to four bits before packing. For example, high 3 and low 10 give
        // 0x3A (58); a high of 17 keeps only 1.
        cmd.pairOne = ((high1 & 0xf) << 4) + (low1 & 0xf);
        cmd.pairTwo = ((high2 & 0xf) << 4) + (low2 & 0xf);
        cmd.pairThree = ((high3 & 0xf) << 4) + (low3 & 0xf);
        cmd.pairFour = ((high4 & 0xf) << 4) + (low4 & 0xf);
        try {
            cmd.execute();
        } catch (CBusCommandException e) {
            throw new MethodException("command failed: " + e.getMessage());
        }
    }

    // ----------------------------------------------------------
    // private methods
    // ----------------------------------------------------------

    private CBusLabelCommand createLabelCommand(CBusUnitInfo mit) {
        // Every command gets its own prepared instance, which is why each step above calls this
        // again.
        CBusLabelCommand cmd = new CBusLabelCommand(mit);
        cmd.bind(getContext(mit), getNetwork());
        return cmd;
    }

    /**
     * Converts a string character by character with <tt>HexUtil</tt>.
     * 
     * @param hexStr
     *            the string to convert
     * @return the converted string
     */
    private static String decodeUtf8Hex(String hexStr) {
        // An empty input gives an empty result, and a null input throws. The output length depends
        // on what HexUtil.convert returns per character.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < hexStr.length(); i++) {
            sb.append(HexUtil.toHexByte(hexStr.charAt(i)));
        }
        return sb.toString();
    }

    // ----------------------------------------------------------
    // message parsing
    // ----------------------------------------------------------

    /*
     * Handles and parses full label payload messages (SAL level, not CAL). Returns the position just after the
     * message or -1 if this format's (simple) check failed.
     */
    /** Builds and logs out the system event payload for a SAL ASCII label message. */
    public final int parseSalLabel(String cementine, int flags, int offset, int sourceUnit, CBusUnitInfo mit) {
        int ss, options, page, criterion, field, countedLen, headerLen;
        String addInfo, payload, sPage, sTimeout, sCriterion, sField;
        StringBuffer evtBuf = new StringBuffer();

        // The low five bits of flags hold the byte count minus one, and each byte is two hex
        // characters. For example, flags 0x07 gives 8 bytes, or 16 characters; the maximum is 64
        // characters.
        countedLen = ((flags & 0x1F) + 1) << 1;
        if (cementine.length() < offset + countedLen) {
            SysEvent.log(4, 824, signature, "bad SAL label message (incomplete): " + cementine);
            return -1;
        }

        try {
            // Byte 0 at offset is skipped. Field is byte 1, options byte 2, and byte 3 is the
            // criterion unless options bit 0 marks it as the page.
            field = HexUtil.parseHexByte(cementine.substring(offset + 2, offset + 4));
            options = HexUtil.parseHexByte(cementine.substring(offset + 4, offset + 6));

            criterion = HexUtil.parseHexByte(cementine.substring(offset + 6, offset + 8));
            // Bits 5 and 6 of options give the variant, reported as F0 to F3.
            ss = (options >> 5) & 0x03;

            if ((options & 0x01) != 0) {
                page = criterion;
                criterion = HexUtil.parseHexByte(cementine.substring(offset + 8, offset + 10));
                headerLen = 10;
            } else {
                page = -1;
                headerLen = 8;
            }

            // The payload is whatever follows the header within the counted length, or empty when
            // the header fills it.
            payload = (offset + headerLen < offset + countedLen) ? cementine.substring(offset + headerLen, offset + countedLen) : "";

        } catch (NumberFormatException ex) {
            SysEvent.log(4, 824, signature, "bad SAL label message: " + cementine);
            return -1;
        } catch (StringIndexOutOfBoundsException ex) {
            SysEvent.log(4, 824, signature, "bad SAL label message: " + cementine);
            return -1;
        }

        sPage = (page >= 0) ? Integer.toString(page) : "-";
        sTimeout = Integer.toString(criterion);
        sCriterion = "F" + Integer.toString(ss);
        sField = Integer.toString(field);

        // Field order in the event is criterion, field, page or "-", variant, options in decimal,
        // then the payload as received.
        addInfo = " " + sTimeout + " " + sField + " " + sPage + " " + sCriterion + " " + Integer.toString(options) + " " + payload;
        evtBuf.append("label").append(addInfo);

        evtBuf.append(" sourceUnit=").append(Integer.toString(sourceUnit));
        if (mit != null) {
            evtBuf.append(mit.describe());
        }

        logDebug(evtBuf.toString());
        EventLog.logEvent(true, getShortName(), "label", signature, addInfo, sourceUnit, mit);
        // The caller continues parsing from this position. -1 always means an 824 event has
        // already been reported.
        return (offset + countedLen);
    }

    /** Builds and logs out the system event payload for a SAL Unicode label message. */
    public final int parseSalUnicodeLabel(String cementine, int flags, int offset, int sourceUnit, CBusUnitInfo mit) {
        int ss, options, addInfoFields, page, criterion, field, countedLen;
        String addInfo, payload, sPage, sTimeout, sCriterion, sField;
        StringBuffer evtBuf = new StringBuffer();

        // The same length rule applies as for ASCII labels: ((flags & 0x1F) + 1) * 2 hex
        // characters.
        countedLen = ((flags & 0x1F) + 1) << 1;
        if (cementine.length() < offset + countedLen) {
            SysEvent.log(4, 824, signature, "bad SAL unicode label message (incomplete): " + cementine);
            return -1;
        }

        try {
            field = HexUtil.parseHexByte(cementine.substring(offset + 2, offset + 4));

            // Byte 2 is skipped and options sit in byte 3. Bit 7 set adds a page byte, making the
            // header 12 characters instead of 10.
            options = HexUtil.parseHexByte(cementine.substring(offset + 6, offset + 8));
            if ((options & 0x80) == 0x80) {
                page = HexUtil.parseHexByte(cementine.substring(offset + 8, offset + 10));
                criterion = HexUtil.parseHexByte(cementine.substring(offset + 10, offset + 12));
                addInfoFields = 12;
            } else {
                page = -1;
                criterion = HexUtil.parseHexByte(cementine.substring(offset + 8, offset + 10));
                addInfoFields = 10;
            }

            // Unlike the ASCII form, the variant here is the low two bits of options.
            ss = options & 0x03;

            payload = (offset + addInfoFields < offset + countedLen) ? cementine.substring(offset + addInfoFields, offset + countedLen) : "";
        } catch (NumberFormatException ex) {
            SysEvent.log(4, 824, signature, "bad SAL unicode label message: " + cementine);
            return -1;
        } catch (StringIndexOutOfBoundsException ex) {
            SysEvent.log(4, 824, signature, "bad SAL unicode label message: " + cementine);
            return -1;
        }

        sPage = (page >= 0) ? Integer.toString(page) : "-";
        sTimeout = Integer.toString(criterion);
        sCriterion = "F" + Integer.toString(ss);
        sField = Integer.toString(field);

        addInfo = " " + sTimeout + " " + sField + " " + sPage + " " + sCriterion + " " + Integer.toString(options) + " " + payload;
        evtBuf.append("unicodelabel").append(addInfo);

        evtBuf.append(" sourceUnit=").append(Integer.toString(sourceUnit));
        if (mit != null) {
            evtBuf.append(mit.describe());
        }

        logDebug(evtBuf.toString());
        EventLog.logEvent(true, getShortName(), "unicodelabel", signature, addInfo, sourceUnit, mit);
        return (offset + countedLen);
    }

}
