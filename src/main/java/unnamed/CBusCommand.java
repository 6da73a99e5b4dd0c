package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.cbus.core.CBusChecksumException;
import com.brinono.cgate.cbus.core.CBusUnit;
import com.brinono.cgate.sys.SysEvent;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

/**
 * CBusCommand: A CBus command string, decoded for routing and reply tracking.
 */
public class CBusCommand
{
    private int unitAddress;
    private int applicationAddress;
    public String rawCommand;
    public String command;
    private String routeHex;
    private int routeDepth;
    private boolean sent;
    private int length;
    int dataOffset;
    public CBusBaseNetwork network;
    private CBusBaseNetwork ownNetwork;
    public boolean fromBridge;
    public String reply;
    public boolean routed;
    public CBusUnitInfo[] units;

    /**
     * Creates a command that is marked as coming from a bridge.
     *
     * @param command The command issued
     * @param network The CBusNetwork this command was issued on
     * @param fromBridge ignored; the command is always marked as coming from a bridge
     * @param units the units the command refers to
     */
    public CBusCommand(String command, CBusBaseNetwork network, boolean fromBridge, CBusUnitInfo[] units)
    {
        this(command, network, units);
        this.fromBridge = true;
    }

    public CBusCommand(String command, CBusBaseNetwork network, CBusUnitInfo[] units)
    {
        this.unitAddress = -1;
        this.applicationAddress = -1;
        this.routeDepth = 0;
        this.dataOffset = 0;
        this.fromBridge = false;
        this.routed = false;
        this.units = null;
        this.units = units;
        this.network = network; // we'll fix this later
        this.command = command;
        this.rawCommand = command;
        this.length = command.length();

        // Commands shorter than 14 chars or containing non-hex text keep the defaults: unit and
        // application -1, route depth 0, and command equal to rawCommand.
        if (length >= 14 && HexUtil.sumHexBytes(command) >= 0)
        {
            // Layout by hex pairs: chars 2-4 unit or first network address, 4-6 application, 6-8
            // route depth, then one 2-char entry per route hop.
            applicationAddress = HexUtil.parseHexByte(command.substring(4, 6));
            routeDepth = HexUtil.parseHexByte(command.substring(6, 8));
            dataOffset = 8; // command data starts here

            // direct
            if (routeDepth == 0)
            {
                dataOffset = 8; // command data starts here
                // With no route, the pair at chars 2-4 is the target unit itself.
                unitAddress = HexUtil.parseHexByte(command.substring(2, 4));

                this.network = network;

                return; // quick as possible
            }

            // Depths of 7 or more are left untouched: the command keeps its raw text and the
            // network it came with.
            if (routeDepth > 0 && routeDepth < 7)
            {
                dataOffset = 8; // points to first address data in the command

                // The target unit is the last route entry; for depth 2 that is chars 10-12.
                unitAddress = HexUtil.parseHexByte(command.substring((6 + (2 * routeDepth)), (8 + (2 * routeDepth))));

                // Rebuilds the command as a direct one (depth "00") to the last unit, dropping the
                // route entries; for depth 2 data resumes at char 12.
                this.command = command.substring(0, 2) + HexUtil.toHexByte(unitAddress) + HexUtil.toHexByte(applicationAddress) + "00"
                        + command.substring(dataOffset + (2 * routeDepth), length);

                // Each hop is two hex chars, so depth 3 gives a 6-char routeHex starting at char
                // 8.
                routeHex = command.substring(8, 8 + (2 * routeDepth)); // because length of each route entry is 2 chars in the string representation

                // now find the target network
                CBusBaseNetwork workingNetwork = network;
                CBusUnit candidate;

                // The walk starts from the address at chars 2-4 and then follows routeHex one
                // entry per step.
                int netAddrInt = HexUtil.parseHexByte(command.substring(2, 4)); /* initially computer network address */

                int i;
                int j;
                for (i = 0; i < routeDepth;)
                {
                    candidate = workingNetwork.getUnit(netAddrInt);
                    // A network handler moves the walk onto the next network and reads the next
                    // route entry as the address to look up there.
                    if (candidate instanceof NetworkHandler)
                    {
                        workingNetwork = ((NetworkHandler) candidate).getNetwork();
                        j = i << 1;
                        netAddrInt = HexUtil.parseHexByte(routeHex.substring(j, j + 2));
                        i++;
                    }
                    else if (candidate instanceof CBusGenericUnit)
                    {
                        // A single-hop route reaching a plain unit is already in the form that
                        // unit's network expects.
                        if (routeDepth == 1) this.command = rawCommand; // do not change anything!
                        else
                        {
                            // recrafting the command into a routed one
                            this.command = rawCommand.substring(0, 2) + rawCommand.substring(4 + (2 * routeDepth), 6 + (2 * routeDepth))
                                    + HexUtil.toHexByte(applicationAddress) + "01" + HexUtil.toHexByte(unitAddress)
                                    + rawCommand.substring(dataOffset + (2 * routeDepth), length);
                        }
                        i++;
                        // The routed form built above has one route entry, so its data begins two
                        // chars later than a direct command.
                        dataOffset = 10;
                    }
                    else
                    {
                        // we're at the end. no recrafting!
                        this.command = rawCommand;
                        // An unknown address ends the walk: the command goes out unchanged on the
                        // starting network with no route.
                        dataOffset = 8;
                        workingNetwork = network;
                        routeDepth = 0;
                        break;
                    }
                }

                // After a full walk this is the network the final hop lives on; after the break it
                // is the starting network again.
                this.network = workingNetwork;
            }
        }
    }

    /**
     * Takes a routed command, strips its route and hands it to the network at the end of the route.
     *
     * @param network the network the route starts on
     * @return true if it was routed, false if it needs plain old behaviour add to queue
     */
    public final boolean routeTo(CBusBaseNetwork network)
    {

        String cmd = rawCommand;

        // only routed commands are handled here
        if (!cmd.startsWith("\\03")) return false;
        // Needs at least the prefix, application and depth fields before they are parsed.
        if (cmd.length() < 10) return false;

        // Set before the depth check, so a command that fails it is still marked routed while
        // false is returned.
        routed = true;

        int appId = HexUtil.parseHexByte(cmd.substring(3, 5));
        // The depth field counts 9 per hop, so 0x12 (18) means a depth of 2.
        int routeDepth = HexUtil.parseHexByte(cmd.substring(5, 7)) / 9;
        int foundNetwork = 0;

        if (routeDepth > 0 && routeDepth <= 6) // bounds check on supported routing depth
        {
            // assemble a command for the other end of the connection without the route
            this.command = cmd.substring(5 + (2 * routeDepth), 7 + (2 * routeDepth)) + "00" + cmd.substring(7 + (2 * routeDepth), cmd.length());

            CBusBaseNetwork serialNet = network;
            // foundNetwork counts hops taken; the loop stops if a lookup ever leaves no network.
            while (serialNet != null && foundNetwork++ < routeDepth)
            {
                CBusUnit unitInfo = null;
                if ((unitInfo = serialNet.getUnit(appId)) != null)
                {
                    if (unitInfo instanceof NetworkHandler)
                    {
                        serialNet = ((NetworkHandler) unitInfo).getNetwork();
                    }
                }
                if (foundNetwork < routeDepth)
                {
                    // Parses the single 2-char pair at this offset.
                    appId = HexUtil.parseHexByte(cmd.substring(5 + (2 * foundNetwork), 7 + (2 * foundNetwork)));
                }
                else if (foundNetwork == routeDepth)
                {
                    // The route-stripped command is stored as the reply before it is handed to the
                    // last network.
                    this.reply = this.command;
                    serialNet.processResponseDefault(this);
                    return true;
                }
            }
        }
        return false;
    }

    public final String getCommand()
    {
        return command;
    }

    public final String getRawCommand()
    {
        return rawCommand;
    }

    public final boolean isFromBridge()
    {
        return fromBridge;
    }

    public final String getReply()
    {
        return reply;
    }

    public final void setReply(String reply)
    {
        this.reply = reply;
    }

    public final boolean isRouted()
    {
        return this.routed;
    }

    public final void setRouted(boolean routed)
    {
        // The argument is ignored; this always sets routed to true.
        this.routed = true;
    }

    public final CBusUnitInfo[] getUnits()
    {
        return units;
    }

    private CBusUnitInfo getUnit(int offset)
    {
        // Out-of-range or missing entries give null instead of throwing.
        if (units == null || offset < 0 || offset >= units.length) return null;
        return units[offset];
    }

    public final void reportOrphanedReply()
    {
        int addr;
        String text;

        if (command.length() >= 4)
        {
            try
            {
                // A parse failure here is swallowed by the catch below, so nothing is reported.
                addr = HexUtil.parseHexByte(command.substring(2, 4));
                if (network != null)
                {
                    text = "Orphaned command reply for unit " + Integer.toString(addr) + " (suggests unit address conflict)";
                    SysEvent.log(5, 840, network.signature,
                            text);
                }
            }
            catch (Exception e)
            {
                // ignored: the reply could not be decoded
            }
        }
    }

    public final boolean verifyChecksum()
    {
        try
        {
            // The last two chars are the checksum byte; for a 12-char string offset is 4, summing
            // bytes 0-4 and comparing with chars 10-12.
            checkChecksum(rawCommand, (rawCommand.length() - 4) / 2);
        }
        catch (CBusChecksumException e)
        {
            SysEvent.log(2, 920, network.signature, "receive checksum error: " + e.getMessage());
            return false;
        }
        return true;
    }

    private static void checkChecksum(String str, int offset) throws CBusChecksumException
    {
        int expected;
        int calculated;
        int sum;
        int i;

        if (str == null) throw new CBusChecksumException("null response");
        // Needs (offset+1) data bytes plus the 2-char checksum, i.e. 2*offset+4 chars.
        if (str.length() < (offset << 1) + 4) throw new CBusChecksumException("response truncated");

        try
        {
            expected = HexUtil.parseHexByte(str.substring((offset << 1) + 2, (offset << 1) + 4));
            sum = 0;

            for (i = 0; i < offset + 1; i++)
                sum += HexUtil.parseHexByte(str.substring(i << 1, (i << 1) + 2));
        }
        catch (NumberFormatException e)
        {
            throw new CBusChecksumException("response garbled");
        }
        // Two's complement of the low byte: a sum of 0x1F4 gives 0xF4, then 0x0B+1 = 0x0C.
        calculated = (((sum & 0xFF) ^ 0xFF) + 1) & 0xFF;
        if (calculated != expected) throw new CBusChecksumException("expected " + Integer.toString(expected) + "\tcalculated: "
                + Integer.toString(calculated));
    }

    public CBusCommand()
    {

    }

    /**
     * Discover UDP devices.
     * 
     * @param bindAddr IP address to bind UDP socket to (null or empty binds to all local addresses)
     * @param targetAddr IP address of UDP device, or broadcast address to use (null or empty means broadcast)
     * @param port port to send UDP packet to
     * @param data bytes to send in UDP packet
     * @param timeoutMillis milliseconds to wait for responses
     * @return any responses received
     */
    public static UdpResponse sendDiscovery(String bindAddr, String targetAddr, int port, byte data[], long timeoutMillis)
            throws IOException
    {
        // No target means sending to the limited broadcast address.
        if (targetAddr == null || targetAddr.length() <= 0) targetAddr = "255.255.255.255";
        InetAddress address = InetAddress.getByName(targetAddr);
        if (bindAddr == null || bindAddr.length() <= 0) bindAddr = "0.0.0.0";
        InetAddress sendAddress = InetAddress.getByName(bindAddr);
        DatagramPacket packet;
        // The socket is bound to the same port it sends to, so replies on that port are collected.
        DatagramSocket socket = new DatagramSocket(port, sendAddress);
        UdpResponse response = new UdpResponse();
        try
        {
            packet = new DatagramPacket(data, data.length, address, port);
            response.packet = packet;

            socket.send(packet);

            long startTimeMillis = System.currentTimeMillis();
            long nowTimeMillis = System.currentTimeMillis();
            // Each receive waits a twentieth of the total, so the overall deadline is checked
            // about 20 times; a total under 20 ms gives 0, which blocks until a packet arrives.
            socket.setSoTimeout((int) (timeoutMillis / 20));

            while ((nowTimeMillis - startTimeMillis) < timeoutMillis)
            {
                // A fresh buffer per packet, because each received packet is kept in the response
                // and must not be overwritten.
                byte[] buffer = new byte[512];
                DatagramPacket recievedPacket = new DatagramPacket(buffer, buffer.length);
                try
                {
                    socket.receive(recievedPacket);
                    response.packets.add(recievedPacket);
                }
                catch (SocketTimeoutException e)
                {
                    // keep waiting until the overall timeout
                }
                nowTimeMillis = System.currentTimeMillis();
            }
        }
        finally
        {
            socket.close();
        }
        return response;
    }
}
