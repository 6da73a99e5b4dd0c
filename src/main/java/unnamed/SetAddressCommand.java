/*
 * Sends a data write to one unit and judges the reply, with isComplete meaning a reply came and
 * isFound treated as a negative acknowledgement. setAddress and sendChecked both build the request
 * through sendData, send it, and read those two flags afterwards.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.cbus.core.CBusCommandException;

public class SetAddressCommand extends UnitCommand {
	
	public final void sendData(int unitId, int parameterA, int parameterB, String data, int size) {
		reset();
		this.unitAddress = unitId;
		this.setAddresses(unitId, parameterA, parameterB);
		// The length field is size plus 2; e.g. 4 data bytes give toHexByte(6).
		this.commandString = "\\46" + this.addressA + "0900" + toHexByte(size + 2) + this.addressB + this.addressC + data;
		this.active = true;
		this.responded = true;
	}

	public final void setAddress(int unitId, int address, int byteCount) throws CBusCommandException {
		// The address is sent with 2 to 4 bytes
		if(byteCount < 2) {
			byteCount = 2;
		}
		else if(byteCount > 4) {
			byteCount = 4;
		}

		String hex = HexUtil.toLittleEndianHex(address);
		// byteCount 5 is clamped to 4 and keeps the first 8 hex characters of toLittleEndianHex's
		// output.
		String addressHex = hex.substring(0, byteCount << 1);
		this.sendData(unitId, 0, 65, addressHex, addressHex.length() / 2);
		this.send();
		if(!this.isComplete()) {
			throw new CBusCommandException(827, "No response to address set", 408, "Address set failed");
		}

		if(this.isFound()) {
			throw new CBusCommandException(827, "Negative Acknowledge response to address set", 408, "Address set failed");
		}
	}

	@Override
	protected final boolean matchesReply(String response) {
		if(response.length() >= 16) {
			// Checksum covers (length-4)/2 bytes, so a 20-character response checks 8; the six
			// characters after position 10 go to matches.
			if(this.network.verifyChecksum(response, (response.length() - 4) / 2) && response.substring(2, 4).equals(this.expectedA)) {
				if(this.matches(response.substring(10, 16))) {
					this.headerSeen = true;
					return true;
				}
			}

			return false;
		}
		return false;
	}

	@Override
	protected final boolean matchesEcho(String response) {
		return response.length() >= 6 && this.matches(response) ? true : false;
	}

	public final boolean send(AccessToken accessToken, CBusBaseNetwork network, int unitId, String data) {
		return SetAddressCommand.sendChecked(accessToken, network, unitId, data, 3, -1);
	}

	public static boolean sendChecked(AccessToken accessToken, CBusBaseNetwork network, int unitId, String data, int retryCount, int timeout) {
		SetAddressCommand command = new SetAddressCommand();
		command.context = accessToken;
		command.setNetwork(network);
		command.sendData(unitId, 255, 85, data, data.length() / 2);
		command.setRetryOverride(retryCount);
		// Only a positive timeout overrides the default, so send's -1 keeps it.
		if(timeout > 0) {
			command.setCustomTimeout(timeout);
		}

		try {
			command.send();
		}
		catch(CBusCommandException e) {
			// Send failures are reported and turned into false rather than thrown.
			e.report();
			return false;
		}

		if(command.isComplete() && !command.isFound()) {
			return true;
		}

		return false;
	}
}
