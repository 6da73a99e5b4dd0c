/*
 * Exposes one unit flag as a boolean parameter backed by bit 3 of the single byte read at 62. A
 * read sends a status read command, then fetches that byte through the unit. A write sends the new
 * bit through a unit command. Any failed step raises ParameterOperationFailedException.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.cbus.core.CBusUnit;
import com.brinono.cgate.sys.expose.ParameterOperationFailedException;

/**
 * Get UnitFlag
 */
public final class UnitFlagTask extends ParameterCallback {

	private CBusUnit unit;

	public UnitFlagTask(CBusUnit unit) {
		super();
		this.unit = unit;
	}

	@Override
	public final void onRead() throws ParameterOperationFailedException {

		ReadStatusCommand command = new ReadStatusCommand();

		command.accessToken = this.unit.getAccessToken();

		command.setNetwork(unit.getNetwork());
		command.buildRead(unit.unitAddress, 62, 1);
		
		int[] parameters;

		try {
			// The status read must finish before readParameter fetches the byte. A command error
			// ends the read here with the generic failure message.
			command.execute();
		} catch (CBusCommandException e) {
			throw new ParameterOperationFailedException(
					"Can not get parameter from unit");
		}

		parameters = unit.readParameter(unit.getAccessToken(), 62, 1);

		if (parameters == null) {
			throw new ParameterOperationFailedException(
					"Can not get parameter from unit");
		}

		// the flag is set when bit 3 of the first byte is clear
		this.unit.flagParam.value = (parameters[0] & 8) == 0;
	}

	@Override
	public final void onWrite() throws ParameterOperationFailedException {
		UnitCommand command = new UnitCommand();
		command.accessToken = unit.getAccessToken();
		command.setNetwork(unit.getNetwork());

		command.accessToken = unit.getAccessToken();

		// The parameter value is inverted before sending, to match the read rule that a clear bit
		// means set. Setting the flag to true therefore passes false with mask 8.
		boolean flag = command.setFlag(unit.getAccessToken(), unit.unitAddress, 62, 8,
				!this.unit.flagParam.value);

		if (!flag) {
			throw new ParameterOperationFailedException(
					"Parameter set failed");
		}
	}
}
