/*
 * Gives each of four seeker responses a fixed case number from 1 to 4, stored at that constant's
 * ordinal. The table is sized to the enum's value count, so any other constant keeps 0. A listed
 * constant that is missing at run time raises NoSuchFieldError, which is caught so the remaining
 * entries are still filled.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusUnitAddressSeekerBaseCommand;

/**
 * Maps each seeker response to its case number for switch statements.
 */
public final class SeekerResponseSwitchMap {

	public static final int[] $SwitchMap$com$brinono$cgate$cbus$core$CBusUnitAddressSeekerBaseCommand$SeekerResponse = new int[CBusUnitAddressSeekerBaseCommand.SeekerResponse.values().length];

	static {
		try {
			$SwitchMap$com$brinono$cgate$cbus$core$CBusUnitAddressSeekerBaseCommand$SeekerResponse[CBusUnitAddressSeekerBaseCommand.SeekerResponse.DUPLICATES.ordinal()] = 1;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$brinono$cgate$cbus$core$CBusUnitAddressSeekerBaseCommand$SeekerResponse[CBusUnitAddressSeekerBaseCommand.SeekerResponse.OLD.ordinal()] = 2;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$brinono$cgate$cbus$core$CBusUnitAddressSeekerBaseCommand$SeekerResponse[CBusUnitAddressSeekerBaseCommand.SeekerResponse.SINGLE.ordinal()] = 3;
		} catch (NoSuchFieldError e) {}
		try {
			$SwitchMap$com$brinono$cgate$cbus$core$CBusUnitAddressSeekerBaseCommand$SeekerResponse[CBusUnitAddressSeekerBaseCommand.SeekerResponse.NONE.ordinal()] = 4;
		} catch (NoSuchFieldError e) {}
	}

}
