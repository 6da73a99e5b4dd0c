package unnamed;

/**
 * Message source that creates lighting messages.
 */
public final class LightingMessageSource extends MessageSource
{

	/**
	 * Creates a new lighting message source
	 * for the specified network address.
	 *
	 * <address>
	 * number of network to
	 * generate messages for.
	 */
	public LightingMessageSource(int address)
	{
		super(address);
	}

	private int groupLow  = 56;
	private int groupHigh  = 56;
	private int levelLow = 0;
	private int levelHigh = 255;
	private int spareLow = 0;
	private int rampMax = 15;
	private int spareHigh = 0;
	private int valueMax = 255;

	private static int MODE_SIMPLE = 1;
	private static int MODE_RAMP   = 2;

	/**
	 * Returns the kind of this message source.
	 */
	@Override
	public final String getKind()
	{
		return "lighting";
	}

	/**
	 * Returns a random lighting message, either a simple or a ramp one.
	 */
	@Override
	public final String nextMessage()
	{
		int group, level, mode;

		// The group range is 56 to 56, so every message targets group 56.
		group = randomInRange(groupLow, groupHigh);
		// Level is drawn from 0 rather than levelLow, so changing levelLow has no effect here.
		level = randomInRange(0, levelHigh);

		// Draws 1 or 2, matching MODE_SIMPLE and MODE_RAMP; the trailing empty return is reached
		// only if those constants change.
		mode = randomInRange(1, 2);

		if (mode == MODE_SIMPLE) {
			int action = randomInRange(1, 2);
			if (action == 1) {
				return "\\05" + HexUtil.toHexByte(group) + "0079" + HexUtil.toHexByte(level);
			} else {
				return "\\05" + HexUtil.toHexByte(group) + "0001" + HexUtil.toHexByte(level);
			}
		}
		else if (mode == MODE_RAMP) {
			int ramp = randomInRange(0, rampMax);
			int value = randomInRange(0, valueMax);
			// The ramp message carries group, a fade code for the ramp index, then level and a
			// second random byte.
			return "\\05" + HexUtil.toHexByte(group) + "00" + HexUtil.toHexByte(fadeCode(ramp)) + HexUtil.toHexByte(level) + HexUtil.toHexByte(value);
		}

		return "";
	}

	/**
	 * Maps 0..15 to 0x02 plus 8 per step, e.g. 3 gives 0x02 + 24 = 0x1A; out-of-range input falls
	 * back to 0x02.
	 */
	private static int fadeCode(int i)
	{
		switch (i) {
			case 0: return 0x02;
			case 1: return 0x0A;
			case 2: return 0x12;
			case 3: return 0x1A;
			case 4: return 0x22;
			case 5: return 0x2A;
			case 6: return 0x32;
			case 7: return 0x3A;
			case 8: return 0x42;
			case 9: return 0x4A;
			case 10: return 0x52;
			case 11: return 0x5A;
			case 12: return 0x62;
			case 13: return 0x6A;
			case 14: return 0x72;
			case 15: return 0x7A;
		}

		return 0x02;
	}
}
