package unnamed;

/**
 * The result of a unit MMI: the two-bit code the bus reported for every unit address (0 absent,
 * 1 present, 2 a unit that answered with an error indication, 3 both at once, which is what two
 * units answering at one address give).
 */
public class FileTypes extends UnitMap
{
    /** The number of unit addresses covered. */
    public int count = entries.length;

    /** True when a unit answered at the address, healthy or not. */
    public final boolean isUnitPresent(int address)
    {
        return hasUnit(address);
    }

    /** True when the unit at the address answered with an error indication. */
    public final boolean isUnitInError(int address)
    {
        // Codes 2 and 3 both pass, so a duplicate address also counts as in error.
        return entries[address] >= 2;
    }

    /** True when two units answered at the address. */
    public final boolean isDuplicate(int address)
    {
        return entries[address] == 3;
    }
}
