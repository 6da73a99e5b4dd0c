package unnamed;

/**
 * Builds a frame carrying two bytes and their checksum.
 */
public final class ChecksumCommand extends AddressedCommand {

	public ChecksumCommand(CBusUnitInfo mu) {
		super(mu);
	}

	public final void buildFrame(int unitAddress, int firstByte, int secondByte) {
		address = toHexByte(unitAddress);
		payload = "03" + toHexByte(firstByte) + toHexByte(secondByte);
		// two's complement checksum of both bytes
		payload += toHexByte(((((firstByte + secondByte) & 0xff) ^ 0xff) + 1) & 0xff);
		commandString = "\\05" + address + "00" + payload;
		retries = 0;
		dataLength = 4;
	}

}
