package unnamed;

import com.brinono.cgate.cbus.core.CBusCommandException;

/**
 * Sets a unit's memory pointer: writes the address as n bytes to parameter 0 with the CAL write
 * {@code \46 UU 00 A<n+2> 00 00 <address>}; the unit acknowledges with {@code 32 00 00}.
 */
public class MemoryAddressCommand extends MemoryReadCommand {

    public MemoryAddressCommand() {
        super();
    }

    /** Sends the address of the next memory access, as length bytes, most significant first. */
    public final void sendAddress(int unit, int address, int length) throws CBusCommandException {
        // Sets the unit written into the command header and clears the read buffer.
        prepareRead(unit, 0, 0);
        // Two address bytes give A4. The length must stay at 13 or below to keep the code to one
        // hex digit.
        StringBuilder sb = new StringBuilder("A").append(Integer.toHexString(length + 2).toUpperCase()).append("0000");
        // The most significant byte goes first: address 0x0123 with length 2 gives 0123.
        for (int i = length - 1; i >= 0; i--) {
            sb.append(toHexByte((address >> (8 * i)) & 0xFF));
        }
        sendCal(sb.toString());
    }

    /** Writes one byte to a parameter of the unit: {@code A3 pp 00 vv}. */
    public final void writeParameter(int unit, int parameter, int value) throws CBusCommandException {
        prepareRead(unit, 0, 0);
        // The parameter and the value are each cut to one byte.
        sendCal("A3" + toHexByte(parameter & 0xFF) + "00" + toHexByte(value & 0xFF));
    }

    /**
     * Does nothing: pointer writes go out only through sendAddress and writeParameter.
     */
    @Override
    public void execute() throws CBusCommandException {
    }
}
