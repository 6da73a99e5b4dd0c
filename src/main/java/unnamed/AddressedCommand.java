package unnamed;

import com.brinono.cgate.cbus.core.CBusCommandException;

/**
 * Base of the commands sent to one application or unit address on the bus. A subclass fills in
 * the address byte, the payload and the whole outgoing text (commandString), plus the payload
 * length in bytes; the bus sends it point-to-multipoint and expects no reply lines unless a
 * subclass asks for them.
 */
public abstract class AddressedCommand extends HexUtil
{
    /** The application or unit address, as a hex byte. */
    public String address;

    /** The data after the address and the "00" sub-address byte, as hex. */
    public String payload;

    /** The number of payload bytes. */
    public int dataLength;

    /** Sends the command even when the caller's access state would not allow it. */
    public boolean force = false;

    public AddressedCommand(CBusUnitInfo origin)
    {
        super(origin);
    }

    /**
     * Sends the command and, when a reply is expected, waits for it.
     */
    public void execute() throws CBusCommandException
    {
        // Sends first; the wait happens only when a reply is expected.
        send();
        if (responded) {
            waitForResponse();
        }
    }

    /**
     * Builds the frame for a command code and its data to the given application address.
     */
    protected final void setPayload(int application, int code, String data)
    {
        address = toHexByte(application);
        payload = toHexByte(code) + data;
        // The address is followed by the "00" byte, the same form that matchesEcho looks for.
        commandString = "\\05" + address + "00" + payload;
        // There are two hex characters per byte, so code 0x12 with data "ABCD" gives payload
        // "12ABCD" and a dataLength of 3.
        dataLength = payload.length() / 2;
    }

    /**
     * Binds the caller's access token; the address itself is set by the subclass's builder.
     */
    public final void setTarget(AccessToken context, int unitAddress)
    {
        this.context = context;
    }

    /**
     * True when 'other' carries the same text, so queueing it after this one would repeat the
     * same bus frame.
     */
    public final boolean sortsBefore(AddressedCommand other)
    {
        // The comparison ignores case, and the result is false when either text is null.
        return commandString != null && other != null
            && commandString.equalsIgnoreCase(other.commandString);
    }

    /**
     * A monitored line belongs to this command when it carries this command's address and
     * payload (the bus's copy of what was sent).
     */
    @Override
    protected boolean matchesEcho(String data)
    {
        // An unset address or payload never matches.
        if (data == null || address == null || payload == null) {
            return false;
        }
        // Both sides are upper-cased so hex case does not matter; the sent text may sit anywhere
        // in the line.
        return data.toUpperCase().indexOf(address.toUpperCase() + "00" + payload.toUpperCase()) >= 0;
    }

    /** Commands sent to an address get no reply of their own. */
    @Override
    protected boolean matchesReply(String data)
    {
        return false;
    }
}
