package unnamed;

/**
 * Builds a frame carrying two bytes and their checksum.
 */
public final class ChecksumCommand extends AddressedCommand {

	public ChecksumCommand(CBusUnitInfo mu) {
		super(mu);
	}

	public final void buildFrame(int unitAddress, int firstByte, int secondByte) {
		unitHex = toHex(unitAddress);
		payload = "03" + toHex(firstByte) + toHex(secondByte);
		// two's complement checksum of both bytes
		payload += toHex(((((firstByte + secondByte) & 0xff) ^ 0xff) + 1) & 0xff);
		commandText = "\\05" + unitHex + "00" + payload;
		expectedReplies = 0;
		blockLength = 4;
	}

}
