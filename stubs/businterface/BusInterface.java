/*
 * Stand-in for the bus interface device and the bus units behind it, for testing the gateway's
 * network code without the hardware. It listens on 127.0.0.1 at the port given on its command
 * line; each connection is one network link to the same bus. It answers the interface's line
 * protocol as the gateway uses it (tags and confirmations, compressed headers, checksums, the
 * interface's address and options, identify, parameter and memory reads and writes of its units,
 * group status per application, unit address assignment by serial number, block stores) and a
 * dial-up modem's AT commands and login, from the state it keeps. Bus messages from its units can
 * be sent from the console ("send ...") or the command line (--send).
 *
 * Start: java -cp target/CGate.jar businterface.BusInterface <port> [options]
 *   --pci ADDR[:TYPE[:VERSION]]     the interface's own unit (default 12:PCLOCAL:2.0.00)
 *   --units ADDR:KIND[:TYPE[:COUNT[:FIRSTGROUP]]],...
 *                                    the units behind it; KIND is output or input (keys); COUNT
 *                                    channels or keys on groups FIRSTGROUP.. of application 38
 *                                    (default 1:output:RELAY8:8:1,2:input:KEY4:4:1); one address
 *                                    given twice makes two units answer there
 *   --bridge ADDR:FARADDR            a bridge unit (type BRIDGE2N) at ADDR, with a far network
 *                                    behind it whose bridge unit is at FARADDR (the near
 *                                    network's number in the gateway); routed frames through
 *                                    ADDR reach it and its answers come back
 *   --far-units LIST                 the far network's units, as --units (default 1:output:RELAY8:8:1)
 *   --login USER,PASSWORD            the modem login it accepts (default: any)
 *   --send HEX                       a bus message (application then SAL bytes) sent once, after
 *                                    --send-delay ms (default 5000) from the first connection
 *   --quiet                          no traffic log on stdout
 * Console: "send [from UNIT] HEX" (e.g. "send 38 79 01", "send from 2 38 02 05 80"), "show", "quit".
 */
package businterface;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Main class of the stand-in: reads the command line, builds the bus, accepts connections and
 * runs the console.
 */
public final class BusInterface
{
    private final BusState bus;
    private final String login;
    private final boolean quiet;
    private final List<String> startMessages;
    private final long sendDelay;
    private boolean startSent = false;

    private BusInterface(BusState bus, String login, boolean quiet, List<String> startMessages, long sendDelay)
    {
        this.bus = bus;
        this.login = login;
        this.quiet = quiet;
        this.startMessages = startMessages;
        this.sendDelay = sendDelay;
    }

    public static void main(String[] args) throws IOException
    {
        if (args.length < 1) {
            System.err.println("usage: BusInterface <port> [--pci ADDR[:TYPE[:VERSION]]] [--units LIST]"
                    + " [--bridge ADDR:FARADDR] [--far-units LIST]"
                    + " [--login USER,PASSWORD] [--send HEX]... [--send-delay MS] [--quiet]");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        String pciSpec = "12:PCLOCAL:2.0.00";
        String unitSpec = "1:output:RELAY8:8:1,2:input:KEY4:4:1";
        String bridgeSpec = null;
        String farSpec = "1:output:RELAY8:8:1";
        String login = null;
        boolean quiet = false;
        long delay = 5000;
        List<String> sends = new ArrayList<>();
        for (int i = 1; i < args.length; i++) {
            String a = args[i];
            if (a.equals("--pci") && i + 1 < args.length) {
                pciSpec = args[++i];
            } else if (a.equals("--units") && i + 1 < args.length) {
                unitSpec = args[++i];
            } else if (a.equals("--bridge") && i + 1 < args.length) {
                bridgeSpec = args[++i];
            } else if (a.equals("--far-units") && i + 1 < args.length) {
                farSpec = args[++i];
            } else if (a.equals("--login") && i + 1 < args.length) {
                login = args[++i];
            } else if (a.equals("--send") && i + 1 < args.length) {
                sends.add(args[++i]);
            } else if (a.equals("--send-delay") && i + 1 < args.length) {
                delay = Long.parseLong(args[++i]);
            } else if (a.equals("--quiet")) {
                quiet = true;
            } else {
                System.err.println("unknown option: " + a);
                System.exit(2);
            }
        }
        List<BusUnit> units = parseUnits(unitSpec);
        if (bridgeSpec != null) {
            String[] p = bridgeSpec.split(":");
            BusUnit near = parsePci(p[0] + ":BRIDGE2N:4.4.00");
            near.far = new BusState(parsePci(p[1] + ":BRIDGE2N:4.4.00"), parseUnits(farSpec));
            units.add(near);
        }
        BusState bus = new BusState(parsePci(pciSpec), units);
        BusInterface stand = new BusInterface(bus, login, quiet, sends, delay);
        ServerSocket server = new ServerSocket(port, 10, InetAddress.getByName("127.0.0.1"));
        System.out.println("bus interface stand-in listening on 127.0.0.1:" + server.getLocalPort());
        System.out.println(bus.describe());
        Thread console = new Thread(stand::console, "console");
        console.setDaemon(true);
        console.start();
        int next = 1;
        while (true) {
            Socket s = server.accept();
            s.setTcpNoDelay(true);
            BusLink link = new BusLink(s, bus, stand, next++);
            bus.addLink(link);
            stand.log(link.id, "connected from " + s.getRemoteSocketAddress());
            new Thread(link, "link " + link.id).start();
            stand.scheduleStartMessages();
        }
    }

    /**
     * Serial numbers here are built from the unit's kind, address and place in the list, so the
     * same command line gives the same serials on every run. A real unit's serial number does not
     * follow its bus address; here too it stays the same after an address assignment.
     */
    private static int[] serialFor(int kind, int address, int index)
    {
        return new int[] {0x10 + kind, index & 0xFF, (address >> 4) & 0x0F, address & 0xFF};
    }

    private static BusUnit parsePci(String spec)
    {
        String[] p = spec.split(":");
        int addr = Integer.parseInt(p[0].trim());
        String type = p.length > 1 ? p[1].trim() : "PCLOCAL";
        String version = p.length > 2 ? p[2].trim() : "2.0.00";
        return new BusUnit(BusUnit.INTERFACE, addr, type, version, serialFor(BusUnit.INTERFACE, addr, 0), 0x38,
                new int[0]);
    }

    private static List<BusUnit> parseUnits(String spec)
    {
        List<BusUnit> units = new ArrayList<>();
        int index = 1;
        for (String item : spec.split(",")) {
            if (item.trim().isEmpty()) {
                continue;
            }
            String[] p = item.trim().split(":");
            int addr = Integer.parseInt(p[0]);
            int kind = (p.length > 1 && p[1].equalsIgnoreCase("input")) ? BusUnit.INPUT : BusUnit.OUTPUT;
            String type = p.length > 2 ? p[2] : (kind == BusUnit.INPUT ? "KEY4" : "RELAY8");
            int count = p.length > 3 ? Integer.parseInt(p[3]) : (kind == BusUnit.INPUT ? 4 : 8);
            int first = p.length > 4 ? Integer.parseInt(p[4]) : 1;
            int[] groups = new int[count];
            for (int i = 0; i < count; i++) {
                groups[i] = (first + i) & 0xFF;
            }
            String version = kind == BusUnit.INPUT ? "1.2.00" : "3.1.00";
            units.add(new BusUnit(kind, addr, type, version, serialFor(kind, addr, index++), 0x38, groups));
        }
        return units;
    }

    void log(int link, String text)
    {
        if (!quiet) {
            System.out.println("[" + link + "] " + text);
        }
    }

    /** A modem login "USER,PASSWORD" is accepted when it matches --login (any, without it). */
    boolean acceptsLogin(String userAndPassword)
    {
        return login == null || login.equals(userAndPassword.trim());
    }

    private synchronized void scheduleStartMessages()
    {
        if (startSent || startMessages.isEmpty()) {
            return;
        }
        startSent = true;
        Thread t = new Thread(() -> {
            try {
                Thread.sleep(sendDelay);
            } catch (InterruptedException e) {
                return;
            }
            for (String m : startMessages) {
                System.out.println(sendCommand(m));
            }
        }, "start messages");
        t.setDaemon(true);
        t.start();
    }

    /**
     * "[from UNIT] HEX": a bus message from a unit (default: the first unit that is not the
     * interface), HEX being the application then the SAL bytes; spaces are allowed.
     */
    String sendCommand(String args)
    {
        String rest = args.trim();
        int source = -1;
        if (rest.toLowerCase().startsWith("from ")) {
            String[] p = rest.substring(5).trim().split("\\s+", 2);
            try {
                source = Integer.parseInt(p[0]);
            } catch (NumberFormatException e) {
                return "bad unit: " + p[0];
            }
            rest = p.length > 1 ? p[1] : "";
        }
        if (source < 0) {
            source = bus.units.size() > 1 ? bus.units.get(1).address : bus.pci.address;
        }
        int[] b = BusState.bytes(rest.replaceAll("\\s+", "").toUpperCase());
        if (b == null || b.length < 2) {
            return "bad message: " + rest;
        }
        int[] sal = java.util.Arrays.copyOfRange(b, 1, b.length);
        if (!bus.sendFromUnit(source, b[0], sal, null)) {
            return "SAL does not parse: " + rest;
        }
        return "sent from unit " + source + ": " + BusState.frame(BusState.concat(new int[] {0x05, source, b[0], 0}, sal));
    }

    private void console()
    {
        BufferedReader r = new BufferedReader(new InputStreamReader(System.in));
        try {
            String line;
            while ((line = r.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty()) {
                    continue;
                }
                String word = line.split("\\s+")[0].toLowerCase();
                if (word.equals("send")) {
                    System.out.println(sendCommand(line.substring(4)));
                } else if (word.equals("show")) {
                    System.out.println(bus.describe());
                } else if (word.equals("quit")) {
                    System.exit(0);
                } else {
                    System.out.println("commands: send [from UNIT] HEX | show | quit");
                }
            }
        } catch (IOException e) {
            // console gone: keep serving
        }
    }
}
