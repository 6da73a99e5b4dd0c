/*
 * Stand-in for one bus unit behind the bus interface device (the interface itself counts as a
 * unit too): its identity (type, version, serial), its parameter and memory bytes, and the answers
 * it gives to point-to-point commands. Part of the stand-in started by BusInterface.
 */
package businterface;

import java.util.ArrayList;
import java.util.List;

/**
 * One unit on the stand-in bus. Kinds: the interface, an output unit (its channels drive groups)
 * and a key input unit (its keys send to groups). Parameters 80.. hold the unit's group addresses,
 * parameters 17.. of an output unit its channels' current levels; parameter 0 reads back the
 * unit address, and a write of an address to parameter 0 opens a memory window that reads from
 * parameter 1 on go through.
 */
final class BusUnit
{
    static final int INTERFACE = 0;
    static final int OUTPUT = 1;
    static final int INPUT = 2;

    /** Largest data byte count of one reply fragment (length byte 0x80+1+n stays at most 0x9F). */
    static final int MAX_FRAGMENT = 30;

    final int kind;
    int address;
    final String type;
    final String version;
    final int[] serial;
    /** The application the unit's groups belong to. */
    final int application;
    /** Group address per channel or key. */
    final int[] groups;
    final int[] params = new int[256];
    final int[] memory = new int[4096];
    /** For a bridge unit: the network behind it (null for any other unit). */
    BusState far = null;

    /** Key function indicators: eight nibbles in four bytes, and the session that writes them. */
    private final int[] kfi = new int[4];
    private int kfiNext = 0;
    private boolean kfiRead = false;

    /** The bytes a block store wrote, by address, and the address its next data goes to. */
    final java.util.TreeMap<Integer, Integer> stored = new java.util.TreeMap<>();
    private int storeNext = 0;

    private int pointer = 0;
    private boolean window = false;
    private int windowNext = 1;

    BusUnit(int kind, int address, String type, String version, int[] serial, int application, int[] groups)
    {
        this.kind = kind;
        this.address = address;
        this.type = type;
        this.version = version;
        this.serial = serial;
        this.application = application;
        this.groups = groups;
        for (int i = 0; i < groups.length && 80 + i < 256; i++) {
            params[80 + i] = groups[i];
        }
        // a blank project name: eight six-bit spaces
        System.arraycopy(new int[] {0x79, 0xE7, 0x9E, 0x79, 0xE7, 0x9E}, 0, params, 0xF8, 6);
        if (kind == INTERFACE) {
            // application address 1 and 2 of the interface
            params[0x21] = application;
            params[0x22] = 0xFF;
        }
    }

    static String kindName(int kind)
    {
        return kind == INTERFACE ? "interface" : kind == OUTPUT ? "output" : "input";
    }

    /**
     * Runs the point-to-point commands of one frame body against this unit.
     *
     * @param cal the command bytes (no header, no checksum)
     * @param local true for a command to the interface on its own (no acknowledgement of writes)
     * @return the reply bodies, in order
     */
    List<int[]> execute(BusState bus, int[] cal, boolean local)
    {
        List<int[]> replies = new ArrayList<>();
        // key function indicator frames: 09 opens a session, 82 .. makes it a read, and each
        // 84 a b of a write session stores the next two bytes
        if (cal.length == 1 && cal[0] == 0x09) {
            kfiNext = 0;
            kfiRead = false;
            return replies;
        } else if (cal.length == 3 && cal[0] == 0x82) {
            kfiRead = true;
            return replies;
        } else if (cal.length == 3 && cal[0] == 0x84) {
            if (!kfiRead && kfiNext < kfi.length) {
                kfi[kfiNext++] = cal[1];
                kfi[kfiNext++] = cal[2];
            }
            return replies;
        }
        int pos = 0;
        while (pos < cal.length) {
            int op = cal[pos];
            int n = BusState.argumentCount(op);
            if (pos + 1 + n > cal.length) {
                break;
            }
            int[] a = new int[n];
            System.arraycopy(cal, pos + 1, a, 0, n);
            pos += 1 + n;
            if (op == 0x21 && n >= 1) {
                replies.add(reply(a[0], identify(bus, a[0])));
            } else if (op == 0x1A && n >= 2) {
                read(bus, a[0], a[1], replies);
            } else if (op == 0x1B && n >= 3) {
                readExtended((a[0] << 8) | a[1], a[2], replies);
            } else if ((op & 0xE0) == 0xA0 && n >= 2) {
                write(a);
                if (!local) {
                    replies.add(new int[] {0x32, a[0], a[1]});
                }
            } else if (op == 0x39 && n >= 1) {
                replies.add(new int[] {0x81, a[0]});
            }
            // anything else (0x08 reset among them) changes nothing and has no reply
        }
        return replies;
    }

    private static int[] reply(int first, int[] data)
    {
        int[] r = new int[2 + data.length];
        r[0] = 0x80 + 1 + data.length;
        r[1] = first;
        System.arraycopy(data, 0, r, 2, data.length);
        return r;
    }

    /** The data of one identify attribute, computed from the unit's state; empty when it has none. */
    int[] identify(BusState bus, int attribute)
    {
        switch (attribute) {
        case 0:
            return text("STANDIN");
        case 1:
            return text(type);
        case 2:
            return text(version);
        case 3:
            // the project name: the six bytes last written to parameter F8
            return java.util.Arrays.copyOfRange(params, 0xF8, 0xFE);
        case 4: {
            // bytes 5..8 are the serial number
            int[] d = new int[12];
            d[0] = address;
            d[1] = kind;
            d[2] = groups.length;
            d[3] = application;
            System.arraycopy(serial, 0, d, 5, 4);
            return d;
        }
        case 5:
            return new int[] {groups.length};
        case 6:
            return new int[] {application};
        case 7:
            return text(kindName(kind).toUpperCase());
        case 8: {
            int[] d = new int[8];
            for (int i = 0; i < 8 && i < groups.length; i++) {
                d[i] = bus.level(application, groups[i]);
            }
            return d;
        }
        case 0x3D: {
            // the key function indicators after a marker byte
            int[] d = new int[12];
            d[0] = 0x80;
            System.arraycopy(kfi, 0, d, 1, 4);
            return d;
        }
        case 0x10:
            // output summary: bit 0 active, bit 1 enabled; the output units keep the bus clock
            return new int[] {kind == OUTPUT ? 0x03 : 0x00};
        case 0x18: {
            // channel status: a bit per channel whose group is on, no failsafe bits, then the
            // first two channels' levels
            int[] d = new int[4];
            for (int i = 0; i < groups.length; i++) {
                int level = bus.level(application, groups[i]);
                d[0] |= (i < 8 && level > 0) ? 1 << i : 0;
                if (i < 2) {
                    d[2 + i] = level;
                }
            }
            return d;
        }
        default:
            return new int[0];
        }
    }

    /** Eight characters, space padded, as bytes. */
    static int[] text(String s)
    {
        int[] d = new int[8];
        for (int i = 0; i < 8; i++) {
            d[i] = i < s.length() ? (s.charAt(i) & 0xFF) : ' ';
        }
        return d;
    }

    /** A parameter as it reads now: some are computed from the bus state. */
    int param(BusState bus, int p)
    {
        if (p == 0) {
            return address;
        }
        if (kind == OUTPUT && p >= 17 && p < 17 + groups.length) {
            return bus.level(application, groups[p - 17]);
        }
        return params[p & 0xFF];
    }

    private void read(BusState bus, int first, int count, List<int[]> replies)
    {
        // reads from parameter 1 on, or continuing the last one, go through an open memory window
        boolean throughWindow = window && (first == 1 || first == windowNext);
        if (!throughWindow) {
            window = false;
        }
        int done = 0;
        while (done < count || (count == 0 && done == 0)) {
            int n = Math.min(MAX_FRAGMENT, count - done);
            int[] d = new int[n];
            for (int i = 0; i < n; i++) {
                if (throughWindow) {
                    d[i] = memory[(pointer++) % memory.length];
                } else {
                    d[i] = param(bus, (first + done + i) & 0xFF);
                }
            }
            replies.add(reply((first + done) & 0xFF, d));
            done += n;
            if (count == 0) {
                break;
            }
        }
        windowNext = (first + count) & 0xFF;
    }

    private void readExtended(int start, int count, List<int[]> replies)
    {
        window = false;
        int done = 0;
        while (done < count) {
            int n = Math.min(MAX_FRAGMENT, count - done);
            int[] d = new int[n];
            for (int i = 0; i < n; i++) {
                d[i] = memory[(start + done + i) % memory.length];
            }
            replies.add(reply((start + done) & 0xFF, d));
            done += n;
        }
    }

    /** A write "A&lt;n&gt; pp oo data...": the data goes to parameter pp on; parameter 0 takes a memory address. */
    private void write(int[] a)
    {
        int p = a[0];
        if (p == 0) {
            if (a.length > 2) {
                int addr = 0;
                for (int i = 2; i < a.length; i++) {
                    addr = (addr << 8) | a[i];
                }
                pointer = addr % memory.length;
                window = true;
                windowNext = 1;
            }
            return;
        }
        for (int i = 2; i < a.length && p + i - 2 < 256; i++) {
            params[p + i - 2] = a[i];
        }
    }

    /**
     * One block store step "AA BB data": 00 04 sets the address (three bytes, low byte first), 01 02
     * stores the data there; the control steps (FF 55) keep nothing.
     */
    void blockStore(int a, int b, int[] data)
    {
        if (a == 0x00 && b == 0x04 && data.length == 3) {
            storeNext = data[0] | data[1] << 8 | data[2] << 16;
        } else if (a == 0x01 && b == 0x02) {
            for (int d : data) {
                stored.put(storeNext++, d);
            }
        }
    }

    String describe()
    {
        StringBuilder sb = new StringBuilder();
        sb.append(address).append(' ').append(kindName(kind)).append(' ').append(type).append(' ').append(version)
                .append(" serial=");
        for (int b : serial) {
            sb.append(BusState.hex(b));
        }
        sb.append(" app=").append(BusState.hex(application)).append(" groups=");
        for (int i = 0; i < groups.length; i++) {
            sb.append(i > 0 ? "," : "").append(groups[i]);
        }
        // the stored bytes, a line per run of consecutive addresses
        int next = -1;
        for (java.util.Map.Entry<Integer, Integer> e : stored.entrySet()) {
            if (e.getKey() != next) {
                sb.append("\n  stored ").append(String.format("%06X", e.getKey())).append(": ");
            }
            sb.append(BusState.hex(e.getValue()));
            next = e.getKey() + 1;
        }
        return sb.toString();
    }
}
