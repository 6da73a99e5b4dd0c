package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.cbus.core.CBusCommandException;

/**
 * Asks the bus which unit addresses are in use (the unit MMI, a status request for application
 * 0xFF) and decodes the replies into a {@link UnitMap}.
 */
public class NameValidator
{
    private static final int UNIT_MMI_APPLICATION = 0xFF;

    private CBusBaseNetwork network;

    public NameValidator(CBusBaseNetwork network)
    {
        this.network = network;
    }

    /**
     * Sends the unit MMI and decodes every reply frame; null when the request fails or does not
     * complete.
     */
    public final UnitMap queryUnits(AccessToken token)
    {
        ChannelStatusRequest request = new ChannelStatusRequest();
        // Application 0xFF selects the unit MMI.
        request.requestLevel(UNIT_MMI_APPLICATION);
        request.setContext(token);
        request.setNetwork(network);
        try
        {
            request.send();
        }
        catch (CBusCommandException e)
        {
            // A send failure gives null rather than an exception.
            return null;
        }
        if (!request.isComplete())
        {
            // An incomplete request also gives null, so a partial map is never returned.
            return null;
        }
        UnitMap map = new UnitMap();
        CBusCommand[] replies = request.getLineCommands();
        // Bounded by both the received count and the array; null entries are skipped.
        for (int i = 0; i < request.getReceivedLines() && i < replies.length; i++)
        {
            if (replies[i] != null)
            {
                decodeFrame(replies[i].command, map);
            }
        }
        return map;
    }

    /**
     * A frame is <C0+n> app block data... (short form) or <E0+n> 00 app block data... (long
     * form), optionally after an eight-character reply header. Each data byte carries four
     * addresses, two bits each, lowest bits first.
     */
    private static void decodeFrame(String frame, UnitMap map)
    {
        if (frame == null || frame.length() < 6)
        {
            return;
        }
        try
        {
            int offset = 0;
            // A first byte below C0 marks a reply header, so the frame starts at character 8.
            if (HexUtil.parseHexByte(frame.substring(0, 2)) < 0xC0)
            {
                offset = 8;
            }
            int code = HexUtil.parseHexByte(frame.substring(offset, offset + 2));
            // Still below C0 after the header means this is not a status frame, so it is ignored.
            if (code < 0xC0)
            {
                return;
            }
            int count;
            int position;
            if (code < 0xE0)
            {
                // The short form's count leaves out the app and block bytes: C5 means 3 data
                // bytes.
                count = code - 0xC0 - 2;
                position = offset + 2;
            }
            else
            {
                // The long form also leaves out the 00 byte: E6 means 3 data bytes, which start
                // after E6 00 app block.
                count = code - 0xE0 - 3;
                position = offset + 4;
            }
            // Frames for other applications are ignored.
            if (HexUtil.parseHexByte(frame.substring(position, position + 2)) != UNIT_MMI_APPLICATION)
            {
                return;
            }
            // The block byte is the first unit address the data covers.
            int address = HexUtil.parseHexByte(frame.substring(position + 2, position + 4));
            position += 4;
            // Stops at the end of the frame if it is shorter than its count claims.
            for (int i = 0; i < count && position + 2 <= frame.length(); i++, position += 2)
            {
                int bits = HexUtil.parseHexByte(frame.substring(position, position + 2));
                // Addresses past the end of the map are dropped.
                for (int k = 0; k < 4 && address < map.entries.length; k++, address++)
                {
                    // Byte 0x1D at block 0x10 gives addresses 0x10 to 0x13 the codes 1, 3, 1 and
                    // 0.
                    map.entries[address] = (bits >> (2 * k)) & 0x03;
                }
            }
        }
        catch (RuntimeException e)
        {
            // a frame that is too short or not hex adds nothing
        }
    }
}
