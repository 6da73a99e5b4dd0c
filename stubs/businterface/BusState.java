/*
 * Stand-in for the bus behind the bus interface device: the units on it, the group levels per
 * application, and the links (gateway connections) that hear its traffic. Part of the stand-in
 * started by BusInterface.
 */
package businterface;

import java.util.ArrayList;
import java.util.List;

/**
 * The shared bus: units, group levels (with ramps that run in time), and the broadcast of bus
 * messages to every link but the sender's.
 */
final class BusState
{
    /** Ramp times in seconds, by ramp rate; the ramp opcode is 0x02 + 8 * rate. */
    static final int[] RAMP_TIMES = {0, 4, 8, 12, 20, 30, 40, 60, 90, 120, 180, 300, 420, 600, 900, 1020};

    final BusUnit pci;
    final List<BusUnit> units = new ArrayList<>();
    private final List<BusLink> links = new ArrayList<>();

    /** Per application and group: level at ramp start, target, ramp start time and length (ms). */
    private final int[][] from = new int[256][];
    private final int[][] target = new int[256][];
    private final long[][] start = new long[256][];
    private final long[][] length = new long[256][];
    /** Per application and group: true once the group exists on the bus. */
    private final boolean[][] present = new boolean[256][];

    BusState(BusUnit pci, List<BusUnit> others)
    {
        this.pci = pci;
        units.add(pci);
        units.addAll(others);
        for (BusUnit u : units) {
            if (u.kind != BusUnit.INTERFACE) {
                for (int g : u.groups) {
                    table(u.application);
                    present[u.application][g] = true;
                }
            }
        }
    }

    static String hex(int b)
    {
        return String.format("%02X", b & 0xFF);
    }

    static String hex(int[] bytes)
    {
        StringBuilder sb = new StringBuilder();
        for (int b : bytes) {
            sb.append(hex(b));
        }
        return sb.toString();
    }

    /** The bytes of a hex string, or null when it is not hex of even length. */
    static int[] bytes(String hex)
    {
        if (hex.length() % 2 != 0) {
            return null;
        }
        int[] b = new int[hex.length() / 2];
        try {
            for (int i = 0; i < b.length; i++) {
                b[i] = Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return b;
    }

    /** Two's complement of the byte sum. */
    static int checksum(int[] bytes)
    {
        int sum = 0;
        for (int b : bytes) {
            sum += b;
        }
        return (0x100 - (sum & 0xFF)) & 0xFF;
    }

    /** The frame as upper-case hex with its checksum appended. */
    static String frame(int[] bytes)
    {
        return hex(bytes) + hex(checksum(bytes));
    }

    /** Arguments after an opcode byte: bit 7 set, the low 5 bits; clear, the low 3 bits. */
    static int argumentCount(int op)
    {
        return (op & 0x80) != 0 ? (op & 0x1F) : (op & 0x07);
    }

    static int[] concat(int[] a, int[] b)
    {
        int[] r = new int[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    synchronized void addLink(BusLink link)
    {
        links.add(link);
    }

    synchronized void removeLink(BusLink link)
    {
        links.remove(link);
    }

    /** The units answering at an address (more than one when addresses clash). */
    synchronized List<BusUnit> unitsAt(int address)
    {
        List<BusUnit> r = new ArrayList<>();
        for (BusUnit u : units) {
            if (u.address == address) {
                r.add(u);
            }
        }
        return r;
    }

    private void table(int app)
    {
        if (from[app] == null) {
            from[app] = new int[256];
            target[app] = new int[256];
            start[app] = new long[256];
            length[app] = new long[256];
            present[app] = new boolean[256];
        }
    }

    /** The level of a group now, part way through a ramp if one runs. */
    synchronized int level(int app, int group)
    {
        if (from[app] == null) {
            return 0;
        }
        long run = System.currentTimeMillis() - start[app][group];
        long len = length[app][group];
        if (len <= 0 || run >= len) {
            return target[app][group];
        }
        int a = from[app][group];
        int b = target[app][group];
        return (int) (a + (b - a) * run / len);
    }

    synchronized boolean isPresent(int app, int group)
    {
        return present[app] != null && present[app][group];
    }

    private void setLevel(int app, int group, int level, long millis)
    {
        table(app);
        int now = level(app, group);
        from[app][group] = now;
        target[app][group] = level;
        start[app][group] = System.currentTimeMillis();
        length[app][group] = millis;
        present[app][group] = true;
    }

    /** Applications whose SAL carries group levels in the lighting form. */
    static boolean isLevelApplication(int app)
    {
        return app >= 0x30 && app <= 0x5F;
    }

    /**
     * Applies one application's SAL to the bus state: on (79), off (01, also 00), terminate ramp
     * (09), ramp to a level (02 + 8*rate) in the lighting-form applications.
     *
     * @return false when the SAL does not parse by the length rule
     */
    synchronized boolean applySal(int app, int[] sal)
    {
        int pos = 0;
        while (pos < sal.length) {
            int op = sal[pos];
            int n = argumentCount(op);
            if (pos + 1 + n > sal.length) {
                return false;
            }
            if (isLevelApplication(app) && n >= 1) {
                int group = sal[pos + 1];
                if (op == 0x79) {
                    setLevel(app, group, 255, 0);
                } else if (op == 0x01 || op == 0x00) {
                    setLevel(app, group, 0, 0);
                } else if (op == 0x09) {
                    setLevel(app, group, level(app, group), 0);
                } else if ((op & 0x87) == 0x02 && n >= 2) {
                    setLevel(app, group, sal[pos + 2], RAMP_TIMES[(op >> 3) & 0x0F] * 1000L);
                }
            }
            pos += 1 + n;
        }
        return true;
    }

    /**
     * The status (MMI) reply frames for an application from a block on: two bits per group (per
     * unit address for application 0xFF), lowest bits first; 01 on or present, 10 off, 00 absent.
     * Frames hold 22, 22 and 20 data bytes, so 256 entries take three frames.
     */
    synchronized List<int[]> statusFrames(int app, int block)
    {
        List<int[]> frames = new ArrayList<>();
        int addr = block & 0xFF;
        while (addr < 256) {
            int count = Math.min(22, (256 - addr + 3) / 4);
            int[] f = new int[3 + count];
            f[0] = 0xC0 + count + 2;
            f[1] = app;
            f[2] = addr;
            for (int i = 0; i < count; i++) {
                int bits = 0;
                for (int k = 0; k < 4; k++) {
                    int a = addr + 4 * i + k;
                    if (a < 256) {
                        bits |= code(app, a) << (2 * k);
                    }
                }
                f[3 + i] = bits;
            }
            frames.add(f);
            addr += 4 * count;
        }
        return frames;
    }

    private int code(int app, int a)
    {
        if (app == 0xFF) {
            return unitsAt(a).isEmpty() ? 0 : 1;
        }
        if (!isPresent(app, a)) {
            return 0;
        }
        return level(app, a) > 0 ? 1 : 2;
    }

    /** Sends a line to every link but the one given (null: to all). */
    void broadcast(String line, BusLink except)
    {
        List<BusLink> copy;
        synchronized (this) {
            copy = new ArrayList<>(links);
        }
        for (BusLink l : copy) {
            if (l != except) {
                l.busMessage(line);
            }
        }
    }

    /**
     * A bus message from a unit: applies it and sends it to every link as the monitored form
     * "05 &lt;source&gt; &lt;app&gt; 00 &lt;sal&gt; &lt;checksum&gt;".
     */
    boolean sendFromUnit(int source, int app, int[] sal, BusLink except)
    {
        if (!applySal(app, sal)) {
            return false;
        }
        broadcast(frame(concat(new int[] {0x05, source, app, 0x00}, sal)), except);
        return true;
    }

    /** A unit with this serial moves to a new address; false when no unit has it. */
    synchronized BusUnit assignAddress(int[] serialNumber, int newAddress)
    {
        for (BusUnit u : units) {
            if (u.serial[0] == serialNumber[0] && u.serial[1] == serialNumber[1] && u.serial[2] == serialNumber[2]
                    && u.serial[3] == serialNumber[3]) {
                u.address = newAddress;
                return u;
            }
        }
        return null;
    }

    synchronized String describe()
    {
        StringBuilder sb = new StringBuilder();
        for (BusUnit u : units) {
            sb.append("unit ").append(u.describe()).append('\n');
            if (u.far != null) {
                sb.append("behind unit ").append(u.address).append(":\n").append(u.far.describe()).append('\n');
            }
        }
        for (int app = 0; app < 256; app++) {
            if (present[app] == null) {
                continue;
            }
            StringBuilder g = new StringBuilder();
            for (int i = 0; i < 256; i++) {
                if (present[app][i]) {
                    g.append(' ').append(i).append('=').append(level(app, i));
                }
            }
            sb.append("app ").append(hex(app)).append(':').append(g).append('\n');
        }
        sb.append("links ").append(links.size());
        return sb.toString();
    }
}
