package unnamed;

import com.brinono.cgate.cbus.core.CBusNetworkUnraveller;

import java.util.Hashtable;

/**
 * The unraveller's table of unit address slots, one for every address 0 to 255.
 */
public class UnitTable2
{
    private Hashtable<Integer, UnitSlotInfo> units = new Hashtable<Integer, UnitSlotInfo>();

    public UnitTable2(final CBusNetworkUnraveller unraveller)
    {
        for (int i = 0; i <= 255; ++i)
        {
            units.put(i, new UnitSlotInfo(unraveller, Integer.valueOf(i)));
        }
    }

    public final UnitSlotInfo getUnit(final Integer address)
    {
        return units.get(address);
    }
}
