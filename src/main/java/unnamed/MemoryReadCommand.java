package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.cbus.core.CBusCommandException;

/**
 * Reads bytes from a unit's parameter memory. The bus command is {@code \46 UU 00 1A aa nn}
 * (or {@code 1B hh ll nn} for addresses above 255); each reply {@code 86 UU PP 00 <80+n+1> aa <n bytes>}
 * is stored by address, so reads are split into chunks of at most 16 bytes.
 */
public class MemoryReadCommand extends HexUtil {

    /** Largest number of bytes asked for in one request. */
    static final int CHUNK = 16;

    /** Token the command runs under. */
    public AccessToken token;
    /** Retry limit for this command, or -1 for the network's. */
    public int retryCount = -1;

    protected int unitAddress;
    protected int startAddress;
    protected int byteCount;
    /** Bytes read, indexed from startAddress; -1 where nothing was read. */
    protected int[] data = new int[0];
    private int chunkAddress;
    private String unitHex = "";

    public MemoryReadCommand() {
        super(null);
    }

    public final void setAccess(AccessToken token, CBusBaseNetwork network) {
        this.token = token;
        setNetwork(network);
    }

    public final void setTimeout(int millis) {
        setCustomTimeout(millis);
    }

    /** With auto timeout the network's response delay is used. */
    public final void setAutoTimeout(boolean auto) {
        if (auto) {
            setCustomTimeout(-1);
        }
    }

    /** Sets up a read of count bytes from address of the unit. */
    public final void prepareRead(int unit, int address, int count) {
        this.unitAddress = unit;
        this.startAddress = address;
        this.byteCount = count;
        this.unitHex = toHexByte(unit & 0xFF);
        this.data = new int[Math.max(count, 0)];
        java.util.Arrays.fill(this.data, -1);
    }

    /** Sets up and runs a read of count bytes from address of the unit. */
    public final void sendRead(int unit, int address, int count) throws CBusCommandException {
        prepareRead(unit, address, count);
        execute();
    }

    /** Runs the prepared read. */
    public void execute() throws CBusCommandException {
        readPrepared();
    }

    /** Reads the prepared range, one request per chunk. */
    protected final void readPrepared() throws CBusCommandException {
        for (int off = 0; off < byteCount; off += CHUNK) {
            int n = Math.min(CHUNK, byteCount - off);
            chunkAddress = startAddress + off;
            String body = (chunkAddress > 255)
                    ? "1B" + toHexByte((chunkAddress >> 8) & 0xFF) + toHexByte(chunkAddress & 0xFF) + toHexByte(n)
                    : "1A" + toHexByte(chunkAddress & 0xFF) + toHexByte(n);
            sendCal(body);
            String[] got = getLines();
            for (int i = 0; i < getReceivedLines(); i++) {
                store(got[i]);
            }
        }
    }

    /** Sends one CAL body to the unit and waits for its reply. */
    protected final void sendCal(String body) throws CBusCommandException {
        reset();
        // a thread bound by the last send would make this one a queued send that is not waited for
        worker = null;
        if (token != null) {
            setContext(token);
        }
        if (retryCount >= 0) {
            retryOverride = retryCount;
        }
        setCommandString("\\46" + unitHex + "00" + body);
        setExpectedLines(1);
        setResponded(true);
        send();
    }

    /** Stores the data bytes of one reply line at their address. */
    private void store(String line) {
        if (line == null) {
            return;
        }
        String body = line.startsWith("86") && line.length() >= 12 ? line.substring(8) : line;
        if (body.length() < 4 || (body.charAt(0) != '8' && body.charAt(0) != '9')) {
            return;
        }
        int n = parseHexByte(body.substring(0, 2)) - 0x81;
        int addr = (chunkAddress & ~0xFF) | parseHexByte(body.substring(2, 4));
        for (int i = 0; i < n && 4 + 2 * i + 2 <= body.length(); i++) {
            int idx = addr + i - startAddress;
            if (idx >= 0 && idx < data.length) {
                data[idx] = parseHexByte(body.substring(4 + 2 * i, 6 + 2 * i));
            }
        }
    }

    /** The bytes read from address, or null when any of them was not read. */
    public final int[] getData(int address, int count) {
        int from = address - startAddress;
        if (from < 0 || count < 0 || from + count > data.length) {
            return null;
        }
        int[] out = new int[count];
        for (int i = 0; i < count; i++) {
            if (data[from + i] < 0) {
                return null;
            }
            out[i] = data[from + i];
        }
        return out;
    }

    /** True when the last reply was not the unit's acknowledgement ({@code 32 pp oo}) of a write. */
    public final boolean isNak() {
        if (!hasResponse()) {
            return false;
        }
        String line = getLines()[getReceivedLines() - 1];
        String body = line.startsWith("86") && line.length() >= 10 ? line.substring(8) : line;
        return !body.startsWith("32");
    }

    /** True when a reply came back. */
    public final boolean hasResponse() {
        return getReceivedLines() > 0;
    }

    @Override
    public boolean matchesEcho(String line) {
        return matchesReply(line);
    }

    /** A reply from this unit: the 86 header with its address, or a bare CAL reply. */
    @Override
    public boolean matchesReply(String line) {
        if (line == null) {
            return false;
        }
        if (line.startsWith("86")) {
            return line.length() >= 12 && line.substring(2, 4).equalsIgnoreCase(unitHex)
                    && (line.charAt(8) == '8' || line.charAt(8) == '9' || line.startsWith("32", 8));
        }
        return line.startsWith("8") || line.startsWith("9");
    }
}
