/*
 * Stand-in for one host connection to the bus interface device (one gateway network link): the
 * line protocol the gateway speaks to the interface, and the dial-up modem the gateway's modem
 * network talks to before it reaches the interface. Part of the stand-in started by BusInterface.
 */
package businterface;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * One connection. Lines end at CR or LF. A line may end in a tag character g..z: the interface
 * then answers "&lt;tag&gt;." (or "&lt;tag&gt;$" for a line it cannot read) before any reply. A line
 * starting with '\' carries its header (escape, address, 00 or a route), which is remembered; a
 * later line without a header reuses it (the gateway leaves out a repeated header). '@' marks a
 * command for the interface itself; a bare line with no header remembered is one too. '~' resets
 * the line state. A connection whose first line is an AT command talks to a modem first.
 */
final class BusLink implements Runnable
{
    /** The wire text the gateway's modem network waits for after its login line (its own string). */
    static final String LOGIN_ACCEPTED = "CONNECTED TO C-Bus";
    static final String LOGIN_PROMPT = "Enter user name and password followed by the hash key";

    private static final int BUS = 0;
    private static final int MODEM_COMMAND = 1;
    private static final int MODEM_LOGIN = 2;

    private final Socket socket;
    private final InputStream in;
    private final OutputStream out;
    private final BusState bus;
    private final BusInterface owner;
    final int id;

    private int mode = BUS;
    private boolean dialed = false;
    private boolean seenCommand = false;
    private String prefix = null;

    BusLink(Socket socket, BusState bus, BusInterface owner, int id) throws IOException
    {
        this.socket = socket;
        this.in = socket.getInputStream();
        this.out = socket.getOutputStream();
        this.bus = bus;
        this.owner = owner;
        this.id = id;
    }

    @Override
    public void run()
    {
        StringBuilder line = new StringBuilder();
        try {
            int c;
            while ((c = in.read()) >= 0) {
                if (c == '\r' || c == '\n') {
                    if (line.length() > 0) {
                        String text = line.toString();
                        line.setLength(0);
                        handleLine(text);
                    }
                } else if (c == 0x11 || c == 0x13) {
                    // flow control characters carry no command
                } else {
                    line.append((char) c);
                    // the modem escape has no line end
                    if (dialed && mode == BUS && line.toString().equals("+++")) {
                        line.setLength(0);
                        mode = MODEM_COMMAND;
                        send("OK\r\n");
                    }
                }
            }
        } catch (IOException e) {
            // connection gone
        } finally {
            bus.removeLink(this);
            try {
                socket.close();
            } catch (IOException e) {
            }
            owner.log(id, "closed");
        }
    }

    synchronized void send(String text)
    {
        try {
            out.write(text.getBytes(StandardCharsets.ISO_8859_1));
            out.flush();
        } catch (IOException e) {
            try {
                socket.close();
            } catch (IOException e2) {
            }
        }
    }

    private void sendLine(String line)
    {
        owner.log(id, "-> " + line);
        send(line + "\r\n");
    }

    /** A message heard on the bus; the host hears it once its link is on the bus. */
    void busMessage(String line)
    {
        if (mode == BUS) {
            sendLine(line);
        }
    }

    private void handleLine(String text)
    {
        owner.log(id, "<- " + text);
        if (mode != BUS) {
            modemLine(text.trim());
            return;
        }
        if (!seenCommand && !dialed && text.trim().toUpperCase().startsWith("AT")) {
            mode = MODEM_COMMAND;
            modemLine(text.trim());
            return;
        }
        seenCommand = true;
        if (text.indexOf('~') >= 0) {
            // reset: the remembered header is gone
            prefix = null;
            text = text.replace("~", "");
        }
        text = text.replace("*", "").trim();
        if (text.isEmpty()) {
            return;
        }
        busLine(text);
    }

    private void modemLine(String text)
    {
        String up = text.toUpperCase();
        if (mode == MODEM_LOGIN) {
            if (up.startsWith("CG")) {
                if (owner.acceptsLogin(text.substring(2).replace("#", ""))) {
                    mode = BUS;
                    dialed = true;
                    seenCommand = true;
                    sendLine(LOGIN_ACCEPTED);
                } else {
                    mode = MODEM_COMMAND;
                    dialed = false;
                    sendLine("REJECTED");
                    sendLine("NO CARRIER");
                }
            }
            return;
        }
        if (!up.startsWith("AT")) {
            sendLine("ERROR");
        } else if (up.startsWith("ATD")) {
            mode = MODEM_LOGIN;
            sendLine("CONNECT 9600");
            // the far end's prompt comes after the carrier, not in the same breath
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            sendLine(LOGIN_PROMPT);
        } else if (up.startsWith("ATH")) {
            dialed = false;
            sendLine("OK");
        } else if (up.startsWith("ATO") && dialed) {
            mode = BUS;
            sendLine("CONNECT 9600");
        } else {
            sendLine("OK");
        }
    }

    private void busLine(String text)
    {
        char tag = 0;
        char last = text.charAt(text.length() - 1);
        if (last >= 'g' && last <= 'z') {
            tag = last;
            text = text.substring(0, text.length() - 1);
        }
        boolean local = false;
        String full;
        if (text.startsWith("@")) {
            local = true;
            prefix = null;
            full = text.substring(1);
        } else if (text.startsWith("\\")) {
            full = text.substring(1);
            if (full.length() >= 6) {
                int depth;
                try {
                    depth = Integer.parseInt(full.substring(4, 6), 16);
                } catch (NumberFormatException e) {
                    depth = 0;
                }
                int len = 7 + 2 * (depth / 9);
                prefix = text.length() >= len ? text.substring(0, len) : null;
            }
        } else if (prefix != null) {
            full = prefix.substring(1) + text;
        } else {
            local = true;
            full = text;
        }
        int[] b = BusState.bytes(full.toUpperCase());
        if (b == null || b.length == 0) {
            confirm(tag, '$');
            return;
        }
        if (local) {
            local(b, tag);
        } else if (b[0] == 0x05 && b.length >= 3) {
            sal(b, tag);
        } else if ((b[0] == 0x46 || b[0] == 0x06) && b.length >= 3 && b[2] == 0) {
            cal(b, tag);
        } else {
            routed(b, tag);
        }
    }

    private void confirm(char tag, char code)
    {
        if (code != '.') {
            // the gateway forgets its header after a failed confirmation; so does the interface
            prefix = null;
        }
        if (tag != 0) {
            owner.log(id, "-> " + tag + code);
            send("" + tag + code);
        }
    }

    /**
     * The command bytes of a frame body without its checksum, or null when the body does not end on
     * a command boundary (with or without a trailing checksum) or the checksum is wrong.
     */
    private static int[] commands(int[] frame, int header, int kind)
    {
        int end = walk(frame, header, frame.length, kind);
        if (end == frame.length) {
            return java.util.Arrays.copyOfRange(frame, header, frame.length);
        }
        if (walk(frame, header, frame.length - 1, kind) == frame.length - 1
                && BusState.checksum(java.util.Arrays.copyOf(frame, frame.length - 1)) == frame[frame.length - 1]) {
            return java.util.Arrays.copyOfRange(frame, header, frame.length - 1);
        }
        // the key function indicator frames (09, 82 a b, 84 a b, 6B AC) do not follow the rule
        int[] body = java.util.Arrays.copyOfRange(frame, header, frame.length);
        if (kind == CAL && (body.length == 1 && body[0] == 0x09
                || body.length == 3 && (body[0] == 0x82 || body[0] == 0x84)
                || body.length == 2 && body[0] == 0x6B)) {
            return body;
        }
        return null;
    }

    /** Frame kinds for the walk: point-to-point, application SAL, and SAL to application 0xFF. */
    private static final int CAL = 0;
    private static final int SAL = 1;
    private static final int SAL_FF = 2;

    /**
     * Steps over whole commands by the length rule; the index where the walk ends, or -1 when a
     * command runs past the end. Every SAL command carries at least one argument (its group), and
     * the status request (7A/FA) to application 0xFF has two whatever its length bits say.
     */
    private static int walk(int[] b, int pos, int end, int kind)
    {
        while (pos < end) {
            int n = (kind == SAL_FF && (b[pos] == 0x7A || b[pos] == 0xFA)) ? 2 : BusState.argumentCount(b[pos]);
            if ((kind != CAL && n == 0) || pos + 1 + n > end) {
                return -1;
            }
            pos += 1 + n;
        }
        return pos;
    }

    /** A frame "05 app 00 sal...": to every unit on the bus. */
    private void sal(int[] b, char tag)
    {
        int app = b[1];
        if (b[2] != 0) {
            confirm(tag, '.');
            return;
        }
        int[] sal = commands(b, 3, app == 0xFF ? SAL_FF : SAL);
        if (sal == null) {
            confirm(tag, '$');
            return;
        }
        confirm(tag, '.');
        if (app == 0xFF) {
            unitSal(bus, -1, sal);
            return;
        }
        // heard by the units and by every other host; the sender processes its own copy
        bus.sendFromUnit(bus.pci.address, app, sal, this);
    }

    /** SAL to application 0xFF on a bus (here, or behind bridge unit 'bridge' when it is not -1). */
    private void unitSal(BusState on, int bridge, int[] sal)
    {
        int pos = 0;
        while (pos < sal.length) {
            int op = sal[pos];
            int n = (op == 0x7A || op == 0xFA) ? 2 : BusState.argumentCount(op);
            if (n == 2 && (op == 0x7A || op == 0xFA)) {
                for (int[] f : on.statusFrames(sal[pos + 1], sal[pos + 2])) {
                    reply(bridge, on.pci.address, f);
                }
            } else if (op == 0x0F && n == 7 && bridge < 0) {
                assignAddress(java.util.Arrays.copyOfRange(sal, pos + 1, pos + 8));
            }
            pos += 1 + n;
        }
    }

    /**
     * A reply from a unit: "86 &lt;unit&gt; &lt;interface&gt; 00 &lt;body&gt;", or from behind bridge
     * unit 'bridge' (not -1) "86 &lt;bridge&gt; &lt;interface&gt; 01 &lt;unit&gt; &lt;body&gt;".
     */
    private void reply(int bridge, int unit, int[] body)
    {
        int[] header = bridge < 0 ? new int[] {0x86, unit, bus.pci.address, 0x00}
                : new int[] {0x86, bridge, bus.pci.address, 0x01, unit};
        sendLine(BusState.frame(BusState.concat(header, body)));
    }

    /**
     * A routed frame "03 BB 09 app sal..." or "46 BB 09 UU cal...": through bridge unit BB (one hop)
     * to an application or a unit on the network behind it. Without a network behind BB here it is
     * accepted and nothing answers.
     */
    private void routed(int[] b, char tag)
    {
        BusState far = null;
        List<BusUnit> at = bus.unitsAt(b[1]);
        for (BusUnit u : at) {
            far = u.far != null ? u.far : far;
        }
        if (far == null && !at.isEmpty() && b[0] == 0x46 && b.length >= 5 && b[2] == 9 && b[3] == 0) {
            blockStore(at, b, tag);
            return;
        }
        if (far == null || b.length < 4 || b[2] != 9 || (b[0] != 0x03 && b[0] != 0x46 && b[0] != 0x06)) {
            confirm(tag, '.');
            return;
        }
        int target = b[3];
        int[] body = commands(b, 4, b[0] != 0x03 ? CAL : target == 0xFF ? SAL_FF : SAL);
        if (body == null) {
            confirm(tag, '$');
            return;
        }
        confirm(tag, '.');
        if (b[0] != 0x03) {
            for (BusUnit u : far.unitsAt(target)) {
                for (int[] r : u.execute(far, body, false)) {
                    reply(b[1], u.address, r);
                }
            }
        } else if (target == 0xFF) {
            unitSal(far, b[1], body);
        } else {
            far.sendFromUnit(far.pci.address, target, body, null);
        }
    }

    /**
     * "46 UU 09 00 LL AA BB data..." (LL counts the bytes after it) to a unit UU that is not a
     * bridge: a block store step (BusUnit.blockStore), acknowledged "32 AA BB" in the routed reply
     * form.
     */
    private void blockStore(List<BusUnit> units, int[] b, char tag)
    {
        int end = 5 + b[4];
        if (b[4] < 2 || !(b.length == end
                || b.length == end + 1 && BusState.checksum(java.util.Arrays.copyOf(b, end)) == b[end])) {
            confirm(tag, '$');
            return;
        }
        confirm(tag, '.');
        for (BusUnit u : units) {
            u.blockStore(b[5], b[6], java.util.Arrays.copyOfRange(b, 7, end));
            reply(b[1], 0, new int[] {0x32, b[5], b[6]});
        }
    }

    /** "00 s0 s1 s2 s3 aa cs": the unit with that serial number takes address aa and answers. */
    private void assignAddress(int[] a)
    {
        BusUnit u = bus.assignAddress(new int[] {a[1], a[2], a[3], a[4]}, a[5]);
        if (u != null) {
            int[] body = BusState.concat(new int[] {0x86, u.address, bus.pci.address, 0x00, 0x87}, a);
            sendLine(BusState.frame(body));
        }
    }

    /** A frame "46 UU 00 cal...": to one unit; every unit at that address answers. */
    private void cal(int[] b, char tag)
    {
        int unit = b[1];
        if (b[2] != 0) {
            confirm(tag, '.');
            return;
        }
        int[] cal = commands(b, 3, CAL);
        if (cal == null) {
            confirm(tag, '$');
            return;
        }
        confirm(tag, '.');
        for (BusUnit u : bus.unitsAt(unit)) {
            for (int[] r : u.execute(bus, cal, false)) {
                reply(-1, u.address, r);
            }
        }
    }

    /** A command for the interface itself: its replies carry no header. */
    private void local(int[] b, char tag)
    {
        int[] cal = commands(b, 0, CAL);
        if (cal == null) {
            confirm(tag, '$');
            return;
        }
        confirm(tag, '.');
        for (int[] r : bus.pci.execute(bus, cal, true)) {
            sendLine(BusState.frame(r));
        }
    }
}
