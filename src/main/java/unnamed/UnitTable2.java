package unnamed;

import com.brinono.cgate.cbus.core.CBusNetworkUnraveller;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.tag.TagException;
import com.brinono.cgate.tag.model.Network;
import com.brinono.cgate.tag.model.Unit;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The unraveller's table of unit address slots, one for every address 0 to 255.
 */
public class UnitTable2
{
    private Hashtable<Integer, UnitSlotInfo> units = new Hashtable<Integer, UnitSlotInfo>();

    public UnitTable2(final CBusNetworkUnraveller unraveller)
    {
        // Every address 0 to 255 gets a slot, so getUnit is null only outside that range.
        for (int i = 0; i <= 255; ++i)
        {
            units.put(i, new UnitSlotInfo(unraveller, Integer.valueOf(i)));
        }
    }

    public final UnitSlotInfo getUnit(final Integer address)
    {
        return units.get(address);
    }

    /**
     * Returns the first free slot that the tag database does not give to another unit, searching
     * from 254 down when fromTop is true and from 1 up otherwise; null when none is free.
     */
    public final UnitSlotInfo findFreeUnit(final boolean fromTop)
    {
        // 0 and 255 are never offered: n runs 1 to 254, and 255 - n turns that into 254 down to 1.
        for (int n = 1; n <= 254; ++n)
        {
            final UnitSlotInfo slot = units.get(fromTop ? 255 - n : n);
            // Free by the slot's own check and not claimed by a unit in the tag database.
            if (slot.isAvailable() && !slot.active)
            {
                return slot;
            }
        }
        return null;
    }

    /**
     * The slot the tag database gives to this serial number, or null.
     */
    public final UnitSlotInfo findOwnedUnit(final SerialNumber serial)
    {
        for (int i = 0; i <= 255; ++i)
        {
            final UnitSlotInfo slot = units.get(i);
            // Compared as hex strings, so separate SerialNumber objects with the same digits
            // match.
            if (slot.owner != null && slot.owner.toHexString().equals(serial.toHexString()))
            {
                return slot;
            }
        }
        return null;
    }

    /**
     * Marks the slots whose addresses the tag database gives to a unit of this network, with that
     * unit's serial number and type; false when there is no database or no single matching network.
     */
    public final boolean scanNetwork(final CBusBaseNetwork network)
    {
        // Cleared first, so a failed scan leaves no marks from an earlier one.
        for (int i = 0; i <= 255; ++i)
        {
            final UnitSlotInfo slot = units.get(i);
            slot.active = false;
            slot.owner = null;
            slot.label = null;
        }
        final CGateTagDatabase tagdb;
        if (network.project == null || (tagdb = network.project.getTagDatabase()) == null)
        {
            return false;
        }
        try
        {
            final Vector<Network> networks = new Vector<Network>();
            for (final Object next : tagdb.findObjects(network.networkNumber))
            {
                if (next instanceof Network)
                {
                    networks.add((Network) next);
                }
            }
            // No network or several with this number marks nothing.
            if (networks.size() != 1)
            {
                return false;
            }
            final Enumeration tagUnits = networks.firstElement().enumerateUnit();
            while (tagUnits.hasMoreElements())
            {
                final Unit unit;
                final int address;
                // Null units, negative parse results and addresses above 255 are skipped.
                if ((unit = (Unit) tagUnits.nextElement()) != null
                        && (address = AddressResolver.parseNumber(unit.getAddress())) >= 0 && address <= 255)
                {
                    final UnitSlotInfo slot = units.get(address);
                    slot.active = true;
                    if (unit.getSerialNumber() != null)
                    {
                        // A unit without a serial is still active but has no owner, so
                        // findOwnedUnit never returns it.
                        slot.owner = new SerialNumber(unit.getSerialNumber(), (byte) 0);
                    }
                    slot.label = unit.getUnitType();
                }
            }
            return true;
        }
        catch (TagException ex)
        {
            return false;
        }
    }
}
