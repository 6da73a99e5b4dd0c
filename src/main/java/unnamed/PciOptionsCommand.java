package unnamed;

/**
 * Writes the bus interface's options parameter (0x30): bit 0 "connect" and bit 4 "local",
 * both set unless cleared, so an untouched command restores the usual 0x11. The text is the
 * write "A3 30 00 &lt;options&gt;" marked '@' as a command for the interface itself (so it is never
 * read as a line whose header was left out); no reply is awaited.
 */
public class PciOptionsCommand extends HexUtil
{
    private boolean connect = true;
    private boolean local = true;

    public PciOptionsCommand()
    {
        super(null);
        build();
    }

    private void build()
    {
        // With connect off and local on, the text is "@A3300010"; with both on, it is "@A3300011".
        commandString = "@A33000" + toHexByte((connect ? 0x01 : 0) | (local ? 0x10 : 0));
    }

    public final void setConnectOptions(boolean on)
    {
        connect = on;
        build();
    }

    public final void setLocalOptions(boolean on)
    {
        local = on;
        build();
    }

    /**
     * No line is ever claimed as echo or reply, so no sent line is held back for this command.
     */
    @Override
    protected boolean matchesEcho(String data)
    {
        return false;
    }

    @Override
    protected boolean matchesReply(String data)
    {
        return false;
    }
}
