package unnamed;

import com.brinono.cgate.cbus.core.CBusCommandException;

/**
 * Reads a run of parameter bytes from one unit: the CAL recall {@code \46 UU 00 1A pp nn}. The
 * reply {@code 86 UU PP 00 <80+n+1> pp <n bytes>} (or the same without the eight-character
 * header) is decoded by parameter number, so the values can be fetched after the command ran.
 */
public class ReadStatusCommand extends HexUtil
{
    /** The unit the read goes to, as a hex byte. */
    protected String targetHex = "";

    protected int unit;
    protected int firstParameter;
    protected int count;

    /** Values read, indexed from firstParameter; -1 where nothing came back. */
    protected int[] values = new int[0];

    public ReadStatusCommand()
    {
        super(null);
    }

    /** Sets up a read of count parameters of the unit, starting at parameter. */
    public void buildRead(int unit, int parameter, int count)
    {
        reset();
        this.unit = unit;
        this.firstParameter = parameter;
        this.count = count;
        this.targetHex = toHexByte(unit);
        // A negative count gives an empty array, so getValues returns null unless it asks for 0
        // values from firstParameter.
        this.values = new int[Math.max(count, 0)];
        java.util.Arrays.fill(this.values, -1);
        // For unit 05, parameter 30 and count 2, the text is "\46 05 00 1A 30 02" without spaces.
        commandString = "\\46" + targetHex + "00" + "1A" + toHexByte(parameter) + toHexByte(count);
        // Set so that send waits for the reply.
        responded = true;
    }

    public final void setTimeout(int millis)
    {
        setCustomTimeout(millis);
    }

    /** Sends the read and waits for the reply. */
    @Override
    public void send() throws CBusCommandException
    {
        super.send();
        if (responded) {
            waitForResponse();
        }
    }

    public final void execute() throws CBusCommandException
    {
        send();
    }

    /** True when the unit answered. */
    public final boolean hasResponse()
    {
        return getReceivedLines() > 0;
    }

    public final boolean isSuccessful()
    {
        return isComplete();
    }

    /**
     * The values of count parameters from parameter on, or null when the reply did not carry all
     * of them.
     */
    public int[] getValues(int parameter, int count)
    {
        // All received lines are parsed again on each call. A later line overwrites an earlier one
        // for the same parameter.
        for (int i = 0; i < getReceivedLines(); i++) {
            store(lines[i]);
        }
        int from = parameter - firstParameter;
        // Asking for parameters outside the range that was read gives null.
        if (from < 0 || count < 0 || from + count > values.length) {
            return null;
        }
        int[] result = new int[count];
        for (int i = 0; i < count; i++) {
            // One missing value makes the whole result null, never a partial array.
            if (values[from + i] < 0) {
                return null;
            }
            result[i] = values[from + i];
        }
        return result;
    }

    /** Stores the data bytes of one reply line at their parameter numbers. */
    private void store(String line)
    {
        String body = stripHeader(line);
        if (body == null) {
            return;
        }
        try {
            // For example, 0x83 gives 2 data bytes. The loop bound stops early on a short line.
            int n = parseHexByte(body.substring(0, 2)) - 0x81;
            int parameter = parseHexByte(body.substring(2, 4));
            for (int i = 0; i < n && 6 + 2 * i <= body.length(); i++) {
                int index = parameter + i - firstParameter;
                // Bytes for parameters outside the range read are dropped.
                if (index >= 0 && index < values.length) {
                    values[index] = parseHexByte(body.substring(4 + 2 * i, 6 + 2 * i));
                }
            }
        } catch (NumberFormatException e) {
            // a reply that is not hex adds nothing
        }
    }

    /** The CAL reply of a line: after the header when it has one; null when it is no reply. */
    private static String stripHeader(String line)
    {
        if (line == null) {
            return null;
        }
        // Only a type-six line of at least 12 characters loses its first 8 characters as the
        // header.
        String body = (isTypeSix(line) && line.length() >= 12) ? line.substring(8) : line;
        if (body.length() < 4 || (body.charAt(0) != '8' && body.charAt(0) != '9')) {
            return null;
        }
        return body;
    }

    /**
     * The reply is taken in the first (oldest first) pass as well, as MemoryReadCommand does, so a
     * command queued after this one cannot claim it.
     */
    @Override
    protected boolean matchesEcho(String data)
    {
        return matchesReply(data);
    }

    /** A reply from the target unit for the first parameter asked for. */
    @Override
    protected boolean matchesReply(String data)
    {
        if (data == null) {
            return false;
        }
        // Without a header, the unit cannot be checked, so a matching line from any unit is taken.
        if (isTypeSix(data) && data.length() >= 12 && !data.substring(2, 4).equalsIgnoreCase(targetHex)) {
            return false;
        }
        String body = stripHeader(data);
        // Only the first parameter asked for is compared, not the count.
        return body != null && body.substring(2, 4).equalsIgnoreCase(toHexByte(firstParameter));
    }
}
