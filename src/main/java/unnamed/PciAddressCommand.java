package unnamed;

import com.brinono.cgate.cbus.core.CBusCommandException;

/**
 * Reads one parameter of the bus interface itself (parameter 0 gives the interface's own unit
 * address). The text is the local read "@1A &lt;param&gt; 01" (bare when a caller wraps it in a
 * unit header); the reply is
 * "&lt;0x80+1+n&gt; &lt;param&gt; &lt;n data bytes&gt;" with an optional checksum.
 */
public class PciAddressCommand extends HexUtil
{
    /** The interface parameter to read. */
    public int parameter = 0;

    /**
     * The bare parameter-0 text is set here so that a caller can wrap it in a unit header before
     * send.
     */
    public PciAddressCommand()
    {
        super(null);
        commandString = queryText(0);
    }

    private static String queryText(int param)
    {
        return "1A" + toHexByte(param) + "01";
    }

    @Override
    public void send() throws CBusCommandException
    {
        // The text is built for parameter 0 up front, so a caller may wrap it before sending.
        // Unwrapped, it is marked '@' as a command for the interface itself.
        if (queryText(0).equals(commandString)) {
            // The parameter is applied only at send time, and only to unwrapped text. A wrapped
            // text is sent as the caller built it.
            commandString = "@" + queryText(parameter);
        }
        super.send();
        // The wait happens only when setWaitForReply(true) was called.
        if (responded) {
            waitForResponse();
        }
    }

    public final void setWaitForReply(boolean wait)
    {
        setResponded(wait);
        setExpectedLines(wait ? 1 : 0);
    }

    public final void setTimeout(int ms)
    {
        setCustomTimeout(ms);
    }

    public final void setRetryEnabled(boolean enabled)
    {
        setRetryOverride(enabled ? -1 : 0);
    }

    /** The data bytes of reply line 'index', or null when there is none. */
    public final int[] getReplyData(int index)
    {
        String line = getLineText(index);
        if (line == null || line.length() < 4) {
            return null;
        }
        try {
            // The count is the first byte less 0x81, and the data starts after the parameter byte.
            // For example, "83301FAB" gives 2 bytes, 1F and AB. Any checksum after them is
            // ignored.
            int count = parseHexByte(line.substring(0, 2)) - 0x80 - 1;
            // A line too short for its count gives null, never a partial array.
            if (count < 0 || line.length() < 4 + count * 2) {
                return null;
            }
            int[] data = new int[count];
            for (int i = 0; i < count; i++) {
                data[i] = parseHexByte(line.substring(4 + i * 2, 6 + i * 2));
            }
            return data;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Never claimed as an echo, so only matchesReply can take a line.
     */
    @Override
    protected boolean matchesEcho(String data)
    {
        return false;
    }

    @Override
    protected boolean matchesReply(String data)
    {
        // The unit is not checked. Only a reply-type first digit and the parameter byte at
        // characters 2–3 are.
        return data.length() >= 4 && (data.charAt(0) == '8' || data.charAt(0) == '9')
            && data.substring(2, 4).equalsIgnoreCase(toHexByte(parameter));
    }
}
