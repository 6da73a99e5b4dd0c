package com.brinono.cgate.cbus.app;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.SysEvent;
import com.brinono.cgate.sys.expose.MethodParameterException;

import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import unnamed.CBusApplication;
import unnamed.CBusUnitInfo;
import unnamed.EventLog;
import unnamed.HexUtil;
import unnamed.StringUtils;

public class CBusBaseApplication
    extends CBusApplication
{
    public CBusBaseApplication(
        CBusBaseNetwork theNetwork,
        int theNetworkId,
        String theShortname,
        String theExposedName)
    {
        super(theNetwork, theNetworkId, theShortname, theExposedName);

        logDebug("loaded application");
    }

    /**
     * Read a 16-bit unsigned value at the given byte offset,
     * most significant byte first.
     *
     * @param payload the payload of the object update command
     * @param description a human legible description of this parameter; used
     *        when the parameter does not exist or is malformed
     * @param byteOffset the offset of the first byte
     *
     * @return the value at the nominated position in the payload as a Java
     *         integer
     *
     * @exception SALParameterRangeException Thrown when something was wrong with
     *            the payload
     */
    final public int readWord(
        String payload,
        String description,
        int byteOffset)
        throws SALParameterRangeException
    {
        // Two whole bytes, most significant first: bytes "12" "34" give 0x1234.
        return (readByteAt(payload, description, byteOffset) << 8)
               + readByteAt(payload, description, byteOffset + 1);
    }

    // reads two payload bytes starting at byteOffset
    final public int readUint15(
        String payload,
        String description,
        int byteOffset,
        int bitLength)
        throws SALParameterRangeException
    {
        // Bytes byteOffset and byteOffset + 1 are read whatever bitLength is passed.
        int result = (readByteAt(payload, description, byteOffset) << 8)
               + readByteAt(payload, description, byteOffset + 1);

        // Values above 0x7fff are rejected, so the result stays within 15 bits.
        if(result > 0x7fff)
        {
            throw new SALParameterRangeException(description + " out of range");
        }

        return result;
    }

    // reads four payload bytes starting at byteOffset
    final public int readInt32(
        String payload,
        String description,
        int byteOffset,
        int bitLength)
        throws SALParameterRangeException
    {
        // Four bytes from byteOffset are read whatever bitLength is passed; bytes "00" "00" "01"
        // "00" give 256.
        int result = (readByteAt(payload, description, byteOffset) << 24)
               + (readByteAt(payload, description, byteOffset + 1) << 16)
               + (readByteAt(payload, description, byteOffset + 2) << 8)
               + readByteAt(payload, description, byteOffset + 3);

        if(result > 0x7fffffff)
        {
            throw new SALParameterRangeException(description + " out of range");
        }

        return result;
    }

    /**
     * Read an 8-bit unsigned value starting at the LSB.
     * NOTE: application data payloads are bit oriented; there is no
     * guarantee that the value will lie on a byte boundary.
     *
     * @param payload the payload of the object update command
     * @param description a human legible description of this parameter; used
     *        when the parameter does not exist or is malformed
     *
     * @return the value at the nominated position in the payload as a Java
     *         integer
     *
     * @exception SALParameterRangeException Thrown when something was wrong with
     *            the payload
     */
    final public int readByte(
        String payload,
        String description)
        throws SALParameterRangeException
    {
        return parseBitField(payload, description, 0, 0, 8, 0, 255);
    }

     /**
     * Read an 8-bit unsigned value at the given byte offset.
     * NOTE: application data payloads are bit oriented; there is no
     * guarantee that the value will lie on a byte boundary.
     *
     * @param payload the payload of the object update command
     * @param description a human legible description of this parameter; used
     *        when the parameter does not exist or is malformed
     * @param offset the byte offset of the bit field
     *
     * @return the value at the nominated position in the payload as a Java
     *         integer
     *
     * @exception SALParameterRangeException Thrown when something was wrong with
     *            the payload
     */
    final public int readByteAt(
        String payload,
        String description,
        int offset)
        throws SALParameterRangeException
    {
        return parseBitField(payload, description, offset, 0, 8, 0, 255);
    }

    /**
     * Read an unsigned bit field at the given byte and
     * and bit offset.
     * NOTE: application data payloads are bit oriented; there is no
     * guarantee that the value will lie on a byte boundary.
     *
     * @param payload the payload of the object update command
     * @param description a human legible description of this parameter; used
     *        when the parameter does not exist or is malformed
     * @param byteOffset the offset of the bit field in terms of bytes (8 bits)
     * @param bitOffset the offset of the least significant bit of this bit field
     * @param bitLength the bit length of the bit field to be extracted
     *
     * @return the value at the nominated position in the payload as a Java
     *         integer
     *
     * @exception SALParameterRangeException Thrown when something was wrong with
     *            the payload
     */
    final public int readBits(
        String payload,
        String description,
        int byteOffset,
        int bitOffset,
        int bitLength)
        throws SALParameterRangeException
    {
        // The upper limit uses the same mask width as parseBitField, bitLength - bitOffset + 1
        // bits.
        return parseBitField(payload, description, byteOffset, bitOffset, bitLength, 0, (int)Math.pow(2, (bitLength - bitOffset + 1)) - 1);
    }

    /**
     * Parse a bit field n a payload
     *
     * @param payload the payload of the object update command
     * @param description a human legible description of this parameter; used
     *        when the parameter does not exist or is malformed
     * @param byteOffset the offset of the bit field in terms of bytes (8 bits)
     * @param bitOffset the offset of the least significant bit of this bit field
     * @param bitLength the bit length of the bit field to be extracted
     * @param minValue the minimum acceptable value
     * @param maxValue the maximum acceptable value
     *
     * @exception SALParameterRangeException Thrown when something was wrong with
     *            the payload
     */
    static public int parseBitField(
        String payload,
        String description,
        int byteOffset,
        int bitOffset,
        int bitLength,
        int minValue,
        int maxValue)
        throws SALParameterRangeException
    {
        {
            int result;

            try
            {
                // Each payload byte is two hex characters, so byte n is characters 2n and 2n+1:
                // byte 2 of "0A1B2C" is "2C".
                result = HexUtil.parseHexByte(payload.substring(byteOffset << 1, (byteOffset + 1) << 1));
            }
            catch(StringIndexOutOfBoundsException e)
            {
                // A payload too short for the requested byte is reported as the parameter not
                // being available.
                throw new SALParameterRangeException(description + " not available");
            }
            catch(NumberFormatException e)
            {
                throw new SALParameterRangeException(description + " not available");
            }

            // The wanted bits are shifted down to bit 0 before masking.
            result >>= bitOffset;

            // The mask keeps bitLength - bitOffset + 1 bits; with offset 0 and length 8 that is 9
            // bits, and a single byte never exceeds 255.
            int r = (int)(result & (int)(Math.pow(2, (bitLength - bitOffset + 1)) - 1));

            if(r < minValue | r > maxValue)
            {
                throw new SALParameterRangeException(description + " out of range");
            }

            return r;
        }
    }

    final public String readUtf8String(
        String payload,
        String description,
        int offset,
        int length)
        throws SALParameterRangeException
    {
        try
        {
            // Offset and length count bytes, so both are doubled to index hex characters.
            return decodeUtf8Hex(StringUtils.safeSubstring(payload, offset << 1, (offset + length) << 1));
        }
        catch(MethodParameterException e)
        {
            throw new SALParameterRangeException(description + " unable to produce UTF-8 encoding.");
        }
    }

    /**
     * parses a hex string looking for a number in the given range.
     *
     * @param s The hex string
     * @param min The lowest acceptable value, as a hex int
     * @param max The highest acceptable value, as a hex int
     *
     * @return The resulting value as a Java integer
     *
     * @exception NumberFormatException Thrown when something is wrong with
     *            the hex string
     */
    static public int parseHexInRange(String s, int min, int max)
    {
        // Null or empty input fails here rather than with a less clear parse error.
        if(s == null || s.length() <= 0)
        {
            throw new NumberFormatException("no num");
        }
        int r = Integer.parseInt(s, 16);
        if(r < min || r > max)
        {
            throw new NumberFormatException("value out of range");
        }
        return r;
    }

    static public String escapeString(String x)
    {
        String r = "";

        // Input is read two hex characters per byte; an odd trailing character is ignored.
        for(int i = 0; i < x.length() / 2; i++)
        {
            int c = Integer.parseInt(x.substring(2 * i, 2 * i + 2), 16);

            // Control bytes below 32 keep their hex form as \xNN.
            if(c < 32)
            {
                r = r + "\\x" + x.substring(2 * i, 2 * i + 2);
            }
            else
            {
                if(c == '\\')
                {
                    r = r + "\\\\";
                }
                else if(c == ' ')
                {
                    // A space is written as \x20 so the escaped text has no blanks and stays one
                    // token.
                    r = r + "\\x20";
                }
                else if(c < 127)
                {
                    r = r + (char)c;
                }
                else
                {
                    // Bytes 127 and above are escaped too, so the output is plain printable ASCII.
                    r = r + "\\x" + x.substring(2 * i, 2 * i + 2);
                }
            }
        }

        return r;
    }

    static public String toHexUtf8(String x)
        throws MethodParameterException
    {
        try
        {
            byte [] bytes = x.getBytes("UTF8");
            StringBuffer buffer = new StringBuffer();

            for(int i = 0; i < bytes.length; i++)
            {
                // Each UTF-8 byte becomes two hex characters: "é" gives "C3A9".
                buffer.append(HexUtil.toHexByte(bytes[i] & 0xFF));
            }

            return buffer.toString();
        }
        catch(UnsupportedEncodingException e)
        {
            throw new MethodParameterException("Unable to determine UTF-8 encoding: " + e.getMessage());
        }
    }

    private String decodeUtf8Hex(String x)
        throws MethodParameterException
    {
        try
        {
            // Two hex characters make one byte; an odd trailing character is dropped.
            byte [] bytes = new byte[x.length() / 2];
            String r;

            for(int i = 0; i < bytes.length; i++)
            {
                bytes[i] = (byte)Integer.parseInt(x.substring(2 * i, 2 * i + 2), 16);
            }

            r = new String(bytes, "UTF-8");

            return r;
        }
        catch(UnsupportedEncodingException e)
        {
            throw new MethodParameterException("Unable to determine UTF-8 encoding: " + e.getMessage());
        }
    }

    static private byte [] hexToBytes(String x)
    {
        byte bytes [] = new byte[x.length() / 2];

        for(int i = 0; i < bytes.length; i++)
        {
            bytes[i] = (byte)Integer.parseInt(x.substring(2 * i, 2 * i + 2), 16);
        }

        return bytes;
    }

    static public String unescapeString(String x)
        throws MethodParameterException
    {
        StringBuffer buffer = new StringBuffer();
        boolean isEscaped = false;

        for(int i = 0; i < x.length(); i++)
        {
            // Escapes understood: \r, \n, \t, \\ and \xNN; any other escape is rejected.
            char next = x.charAt(i);

            if(isEscaped)
            {
                isEscaped = false;

                switch(next)
                {
                    case 'r':
                        next = 13;
                    break;
                    case 'n':
                        next = 10;
                    break;
                    case 't':
                        next = 9;
                    break;
                    case 'x':
                    {
                        // The \x escape needs two more characters; i is moved onto the first of
                        // them and then past the second.
                        if(++i + 1 < x.length())
                        {
                            next = (char)Integer.parseInt(x.substring(i, i + 2), 16);
                            i++;
                        }
                        else
                        {
                            throw new MethodParameterException("Bad escaped character");
                        }

                        break;
                    }
                    case '\\':
                        next = 92;
                    break;
                    default:
                        throw new MethodParameterException("Bad escaped character");
                }
            }
            else
            {
                if(next == '\\')
                {
                    isEscaped = true;

                    // The backslash itself gives no output; the escape character that follows
                    // supplies it.
                    next = 0;
                }
            }

            if(!isEscaped)
            {
                buffer.append(HexUtil.toHexByte(next));
            }
        }

        return buffer.toString();
    }

    @Override
    public boolean start()
    {
        return true;
    }

    @Override
    public void stop()
    {
    }

    @Override
    public void pause()
    {
    }

    private static boolean getDefaultId()
    {
        return false;
    }

    /**
     * gets the state of this network: this reflects the
     * state of the parent network, if there is one.
     *
     * @return the state of this network
     */
    @Override
    public int getState()
    {
        if(network != null)
        {
            return network.getState();
        }
        else
        {
            // With no parent network the state is 4.
            return 4;
        }
    }

    final public String translate(String key, String defaultTranslation)
    {
        return network.getConfigValue(shortName + "." + key, defaultTranslation);
    }

    final public void logDebug(String event)
    {
        SysEvent.log(8, 702, signature, "[" + shortName + "] " + event);
    }

    final public void logWarning(String event)
    {
        SysEvent.log(5, 851, signature, "[" + shortName + "] " + event);
    }

    final private void logError(String event)
    {
        SysEvent.log(1, 945, signature, "[" + shortName + "] " + event);
    }

    @Override
    final public void handleEvent(String event, CBusUnitInfo id)
    {
        // logs a failed command when the show-command-failure setting is "yes"
        Response r;
        String epci = "";
        String command = "{unknown}";

        // A failure is logged unless the setting is something other than "yes"; it defaults to
        // "yes".
        String s = network.getConfigValue("application.show-command-failure", "yes");

        if(s.equalsIgnoreCase("yes"))
        {
            if(event == null)
            {
                event = "unknown";
            }

            if(id != null)
            {
                epci = id.describe();
                // The failed command line is shown only when the unit info carries a response.
                if((r = id.response) != null)
                {
                    command = r.commandName;
                }
            }

            String s2 = "Command Failed: cmd=\"" + command + "\" reason=\"" + event + "\" " + epci;
            logDebug(s2);
            EventLog.broadcast("# " + s2);
        }
    }

    // part flags used by splitIntoPackets

    static private final byte PART_FIRST = 0;

    /**
     * Part flags sit in bits 2 and 3; bits 4 to 7 carry a sequence number.
     */
    static private final byte PART_MIDDLE = 1 << 2;

    static private final byte PART_LAST = 2 << 2;

    static private final byte PART_SINGLE = 3 << 2;

    static public Map<Integer, String> splitIntoPackets(String payload, int capacity, byte partFlags)
    {
        Map<Integer, String> r = new LinkedHashMap<Integer, String>();
        Random g = new Random();
        // A random start number ties the parts of one message together; only its upper four bits
        // are kept.
        Integer s = new Integer(g.nextInt(255));

        if(payload.length() <= capacity)
        {
            // A payload that fits in capacity goes out as one part marked PART_SINGLE.
            r.put(new Integer(partFlags | PART_SINGLE | (s.intValue() & 0xf0)), payload);
        }
        else
        {
            byte currentPartFlag = PART_FIRST;
            int n;

            while(payload.length() > 0)
            {
                n = capacity;

                if(n >= payload.length())
                {
                    n = payload.length();
                    currentPartFlag = PART_LAST;
                }

                String d = payload.substring(0, n);

                payload = payload.substring(n);

                // The key joins the caller's flags, the part flag and the sequence bits; a
                // LinkedHashMap keeps the parts in send order.
                r.put(new Integer(partFlags | currentPartFlag | (s.intValue() & 0xf0)), d);

                if(currentPartFlag == PART_FIRST)
                {
                    currentPartFlag = PART_MIDDLE;
                }

                // Sequence bits step by 0x10 per part; keys may repeat after 16 parts and
                // overwrite earlier entries.
                s = new Integer(s.intValue() + 0x10);
            }
        }

        return r;
    }
}
