package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;

/**
 * The unit MMI of a network decoded per unit address: entries[address] holds the two-bit code
 * (0 absent, 1 present, 2 and 3 answered with an off or error indication).
 */
public class UnitMap
{
    public int[] entries = new int[CBusBaseNetwork.maxUnits];

    public final boolean hasUnit(int address)
    {
        // Any nonzero code counts, off and error too; an address outside maxUnits throws.
        return entries[address] != 0;
    }
}
