package unnamed;

/**
 * Identifies one unit: reads its version text (identify attribute 2) and its serial number
 * (bytes 5 to 8 of identify attribute 4).
 */
public class UnitIdentifyCommand extends UnitParameterCommand
{
    /** The version text of the last unit identified. */
    public String version;

    /** The four serial number bytes of the last unit identified, or null when it gave none. */
    public int[] serial;

    /** True when the unit gave its version; the serial is read as well when it has one. */
    public final boolean identify(int unitAddress)
    {
        version = getVersion(context, network, unitAddress);
        if (version == null) {
            return false;
        }
        // A command of its own: this one still names its worker thread from the read above, and
        // a command with a worker is only queued, not waited for.
        int[] data = new UnitParameterCommand().readBytes(context, network, unitAddress, 4);
        // Cleared first, so a unit that gives no serial never keeps the last unit's.
        serial = null;
        // The serial sits at indexes 5 to 8, so fewer than nine values give none.
        if (data != null && data.length >= 9) {
            serial = new int[] {data[5], data[6], data[7], data[8]};
        }
        return true;
    }
}
