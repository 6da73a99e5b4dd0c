package unnamed;

import com.brinono.cgate.cbus.core.CBusCommandException;

import java.util.Arrays;

/**
 * Sends a fixed command to a display (EDLT) unit: the first two bytes are the command code and
 * its target, any others its data; the unit confirms it as it confirms any unit command.
 */
public class EdltSetter extends UnitCommand {

    /** Sends data to the unit and waits for its confirmation. */
    public void write(int unit, int[] data) throws CBusCommandException {
        // data needs at least two values, code and target. With exactly two, the unit gets no data
        // bytes.
        store(unit, data[0], data[1], Arrays.copyOfRange(data, 2, data.length));
    }
}
