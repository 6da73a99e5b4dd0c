/*
 * Maps an input value to an output byte: values in a fixed set pass through unchanged, and every
 * other value becomes 0x38.
 */
package unnamed;

public final class ValueFilter
{
	private static final int BYTE_25 = 0x19;

	private static final int BYTE_38 = 0x26;

	private static final int BYTE_56 = 0x38;

	private static final int UNUSED_1 = 0;

	private static final int UNUSED_2 = 0;

	private static final int BYTE_115 = 0x73;

	private static final int BYTE_116 = 0x74;

	private static final int BYTE_136 = 0x88;

	private static final int BYTE_172 = 0xAC;

	private static final int BYTE_173 = 0xAD;

	private static final int BYTE_192 = 0xC0;

	private static final int BYTE_202 = 0xCA;

	private static final int BYTE_203 = 0xCB;

	private static final int BYTE_205 = 0xCD;

	private static final int BYTE_206 = 0xCE;

	private static final int BYTE_208 = 0xD0;

	private static final int BYTE_213 = 0xD5;

	private static final int BYTE_223 = 0xDF;

	private static final int BYTE_224 = 0xE0;

	private static final int BYTE_228 = 0xE4;

	private static final int BYTE_251 = 0xFB;

	private static final int BYTE_255 = 0xFF;

	/**
	 * Takes any int, not just 0-255; a value such as 0x119 or -1 matches nothing and returns 0x38.
	 */
	public static int filterValue(final int value)
	{
		int intReturnValue;
		// The pass-through set is 0x19, 0xAC, 0xAD, 0xC0, 0xCA, 0xCB, 0xCD, 0xCE, 0xD0, 0xD5,
		// 0xDF, 0xE0, 0xE4, 0xFB and 0xFF; for example, 0xCE returns 0xCE.
		if (value == ValueFilter.BYTE_25 || value == ValueFilter.BYTE_172
				|| value == ValueFilter.BYTE_173
				|| value == ValueFilter.BYTE_192
				|| value == ValueFilter.BYTE_172
				|| value == ValueFilter.BYTE_202
				|| value == ValueFilter.BYTE_203
				|| value == ValueFilter.BYTE_205
				|| value == ValueFilter.BYTE_206
				|| value == ValueFilter.BYTE_208
				|| value == ValueFilter.BYTE_213
				|| value == ValueFilter.BYTE_223
				|| value == ValueFilter.BYTE_224
				|| value == ValueFilter.BYTE_228
				|| value == ValueFilter.BYTE_251
				|| value == ValueFilter.BYTE_255)
		{
			// special ones
			intReturnValue = value;
		}
		else if (value == ValueFilter.BYTE_38 || value == ValueFilter.BYTE_115
				|| value == ValueFilter.BYTE_116
				|| value == ValueFilter.BYTE_136)
		{
			// This branch for 0x26, 0x73, 0x74 and 0x88 gives the same 0x38 as the final else, so
			// both 0x26 and 0x10 return 0x38.
			intReturnValue = ValueFilter.BYTE_56;
		}
		else
		{
			// all other values
			intReturnValue = ValueFilter.BYTE_56;
		}
		return intReturnValue;
	}

	private static boolean isSpecial(final int value)
	{
		return (value == ValueFilter.BYTE_172 || value == ValueFilter.BYTE_205
				|| value == ValueFilter.BYTE_223 || value == ValueFilter.BYTE_228);
	}
}
