package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.cbus.core.CBusCommandException;

/**
 * Sends messages to get unit parameter values.
 */
public class UnitParameterCommand extends HexUtil {

	private static int CODE_0 = 0;
	private static int CODE_1 = 1;
	private static int CODE_2 = 2;
	private static int CODE_3 = 3;
	private static int CODE_4 = 4;
	private static int CODE_5 = 5;
	private static int CODE_6 = 6;
	private static int CODE_7 = 7;
	private static int CODE_8 = 8;
	private static int CODE_9 = 9;
	private static int CODE_10 = 10;
	private static int CODE_11 = 11;
	private static int CODE_12 = 12;
	private static int CODE_13 = 13;
	private static int CODE_14 = 14;
	private static int CODE_15 = 15;

	private static int CODE_16 = 16;
	private static int CODE_17 = 17;
	private static int CODE_18 = 18;
	private static int CODE_19 = 19;
	private static int CODE_20 = 20;

	private static int CODE_21 = 21;
	private static int CODE_22 = 22;
	private static int CODE_23 = 23;
	private static int CODE_32 = 32;

	private static int CODE_35 = 35;
	private static int CODE_36 = 36;
	private static int CODE_37 = 37;

	private static int CODE_64 = 64;

	private static int CODE_80 = 80;
	private static int CODE_81 = 81;
	private static int CODE_82 = 82;
	private static int CODE_83 = 83;

	private static int CODE_254 = 254;

	String parameterHex;
	String unitHex;
	String unitAddressHex;
	/** The unit the last request was built for. */
	public int unitAddress;
	/** Set when a reply carried the routing header, so the data sits after it. */
	public boolean extendedReply;

	public UnitParameterCommand() {
		super(null);
	}

	/**
	 * Clears earlier state, then sets up a single-reply read of parameter peNum from unitAddr; the
	 * echo and reply matchers compare against unitAddressHex and parameterHex set here.
	 */
	public final void buildCommand(int unitAddr, int peNum) {
		reset();
		this.extendedReply = false;
		unitAddress = unitAddr;
		parameterHex = toHexByte(peNum);
		unitHex = toHexByte(unitAddr);
		this.unitAddressHex = this.unitHex;
		// The command text is the fixed prefix, the unit in hex, "0021", then the parameter; for
		// unit 5 and parameter 2 with two-digit hex this gives "\4605002102".
		commandString = "\\46" + unitHex + "0021" + this.parameterHex;
		this.responded = true;
		this.expectedLines = 1;
	}

	/**
	 * Accepts up to n reply lines (at most the line slots the command has).
	 */
	public final void setMaxReplies(int n) {
		this.maxLines = Math.min(n, this.lines.length);
	}

	/**
	 * With collect set, the command waits out its timeout for replies from every unit at the
	 * address instead of completing on the first one, and is not resent (a resend would clear the
	 * replies already collected); running out its wait is then not counted as "no response".
	 */
	public final void setCollectReplies(boolean collect) {
		if (collect) {
			this.expectedLines = this.maxLines;
			setRetryOverride(0);
			disableNoResponseCheck(true);
		}
	}

	/**
	 * Executes the command and returns the decoded string of the reply, or null on failure.
	 */
	public final String getIdentifier(AccessToken acctok, CBusBaseNetwork network, int unitaddr) {
		// Parameter 1 is read as an eight character string; any command failure yields null rather
		// than an exception.
		this.buildCommand(unitaddr, CODE_1);
		this.context = acctok;
		this.setNetwork(network);
		try {
			this.send();
		} catch (CBusCommandException cbusCommandException) {
			return null;
		}
		String string = this.getLineText(0);
		return this.parseString(string);
	}

	public final String getVersion(AccessToken acctok, CBusBaseNetwork network, int unitaddr) {
		this.buildCommand(unitaddr, CODE_2);
		this.context = acctok;
		this.setNetwork(network);
		try {
			this.send();
		} catch (CBusCommandException cbusCommandException) {
			return null;
		}
		String string = this.getLineText(0);
		return this.parseString(string);
	}

	public final int[] getStatusBytes5(AccessToken acctok, CBusBaseNetwork network, int unitaddr) {
		return this.readBytes(acctok, network, unitaddr, CODE_5);
	}

	public final int[] getStatusBytes6(AccessToken acctok, CBusBaseNetwork network, int unitaddr) {
		return this.readBytes(acctok, network, unitaddr, CODE_6);
	}

	private String getStringAt7(AccessToken acctok, CBusBaseNetwork network, int unitaddr) {
		this.buildCommand(unitaddr, CODE_7);
		this.context = acctok;
		this.setNetwork(network);
		try {
			this.send();
		} catch (CBusCommandException cbusCommandException) {
			return null;
		}
		String string = this.getLineText(0);
		return this.parseString(string);
	}

	public final int[] getBlockBytes8(AccessToken acctok, CBusBaseNetwork network, int unitaddr) {
		return this.readBytes(acctok, network, unitaddr, CODE_8);
	}

	public final int[] getExtendedBytes15(AccessToken acctok, CBusBaseNetwork network,
			int unitaddr) {
		return this.readBytes(acctok, network, unitaddr, CODE_15);
	}

	public final int[] getConfigBytes16(AccessToken acctok, CBusBaseNetwork network, int unitaddr) {
		return this.readBytes(acctok, network, unitaddr, CODE_16);
	}

	private int[] getTableBytes17(AccessToken acctok, CBusBaseNetwork network, int unitaddr) {
		return this.readBytes(acctok, network, unitaddr, CODE_17);
	}

	private String getTableName18(AccessToken acctok, CBusBaseNetwork network, int unitaddr) {
		this.buildCommand(unitaddr, CODE_18);
		this.context = acctok;
		this.setNetwork(network);
		try {
			this.send();
		} catch (CBusCommandException cbusCommandException) {
			return null;
		}
		return this.parseString(this.getLineText(0));
	}

	private String getLabel19(AccessToken acctok, CBusBaseNetwork network, int unitaddr) {
		this.buildCommand(unitaddr, CODE_19);
		this.context = acctok;
		this.setNetwork(network);
		try {
			this.send();
		} catch (CBusCommandException cbusCommandException) {
			return null;
		}
		String string = this.getLineText(0);
		return this.parseString(string);
	}

	private String getTimeString20(AccessToken acctok, CBusBaseNetwork network,
			int unitaddr) {
		this.buildCommand(unitaddr, CODE_20);
		this.context = acctok;
		this.setNetwork(network);
		try
		{
			this.send();
		}
		catch (CBusCommandException e)
		{
			return null;
		}
		String string = this.getLineText(0);
		return this.parseString(string);
	}
	
	/**
	 * Returns -1 on command failure, a missing value, a value not ending in "L", or an unparsable
	 * number.
	 */
	public final int getIntValue21(AccessToken accessToken,CBusBaseNetwork baseNetwork,int unitAddr)
	{
		int result;
		String str = "L";
		
		this.buildCommand(unitAddr, CODE_21);
		this.context = accessToken;
		setNetwork(baseNetwork);

		try
		{
			this.send();
		}
		catch (CBusCommandException cbusCommandException)
		{
			return -1;
		}
		// The value is taken as six characters from the reply.
		String value = this.extractString(6);
		if (value == null || value.length() == 0)
			return -1;
		int length = ((String) value).length();
		if (!((String) value).substring(length - 1, length).equals(str))
			return -1;
		try
		{
			// The last two characters are dropped, so "1234 L" parses as 1234; a value shorter
			// than two characters makes substring throw, which is caught and gives -1.
			result = Integer.parseInt(((String) value).substring(0, length - 2));
		}
		catch (Exception e)
		{
			return -1;
		}
		return result;
	}

	public final int[] getBytes22(AccessToken acctok, CBusBaseNetwork network, int unitaddr) {
		return this.readBytes(acctok, network, unitaddr, CODE_22);
	}

	/**
	 * Unlike getBytes22, a byte count of eight is cut to seven here.
	 */
	public final int[] getParsedBytes22(AccessToken acctok, CBusBaseNetwork network, int unitaddr) {
		this.buildCommand(unitaddr, CODE_22);
		this.context = acctok;
		this.setNetwork(network);
		try {
			this.send();
		} catch (CBusCommandException cbusCommandException) {
			return null;
		}

		String string = this.getLineText(0);
		return parseIntArray(this.extendedReply, string, true);
	}
	
	public final int[] getBytes23(AccessToken bph,
			CBusBaseNetwork bnet, 
			int unitaddr) {
		return this.readBytes(bph, bnet, unitaddr, CODE_23);
	}

	public final int[] getBytes24(AccessToken bph, 
			CBusBaseNetwork bnet, 
			int unitaddr) {
		// Parameter 24 is passed as a literal because no constant is declared for it.
		return this.readBytes(bph, bnet, unitaddr, 24);
	}
	
	private int[] getBytes32(AccessToken bph,
			CBusBaseNetwork bnet, 
			int unitaddr) {
		return this.readBytes(bph, bnet, unitaddr, CODE_32);
	}
	
	public final int[] getBytes64(AccessToken bph,
			CBusBaseNetwork bnet,
			int unitaddr) {
		return this.readBytes(bph, bnet, unitaddr, CODE_64);
	}

	/**
	 * The method name gives the number of characters taken from the reply, not the parameter
	 * number, which is 80.
	 */
	public final String getStringAt3(AccessToken bph,
			CBusBaseNetwork bnet,
			int unitaddr) {
		this.buildCommand(unitaddr, CODE_80);
		this.context = bph;
		this.setNetwork(bnet);

		try {
			this.send();
		} catch (CBusCommandException e) {
			return null;
		}
		
		String string = this.extractString(3);
		return string;
	}
	
	public final String getStringAt6(AccessToken bph,
			CBusBaseNetwork bnet,
			int unitaddr) {
		this.buildCommand(unitaddr, CODE_81);
		this.context = bph;
		this.setNetwork(bnet);

		try {
			this.send();
		} catch (CBusCommandException e) {
			return null;
		}
		
		String string = this.extractString(6);
		return string;
	}

	public final String getStringAt4(AccessToken bph,
			CBusBaseNetwork bnet,
			int unitaddr) {
		this.buildCommand(unitaddr, CODE_82);
		this.context = bph;
		setNetwork(bnet);
		try {
			this.send();
		} catch (CBusCommandException e) {
			return null;
		}
		
		String string = this.extractString(4);
		return string;
	}
	
	public final String getSecondaryString(AccessToken bph,
			CBusBaseNetwork bnet,
			int unitaddr) {
		this.buildCommand(unitaddr, CODE_83);
		this.context = bph;
		this.setNetwork(bnet);
		
		try {
			this.send();
		} catch (CBusCommandException e) {
			return null;
		}
		
		String secondaryString = this.extractString(4);
		return secondaryString;
	}

	public final int[] getBytes254(AccessToken bph,
			CBusBaseNetwork bnet,
			int unitaddr) {
		return this.readBytes(bph, bnet, unitaddr, CODE_254);
	}

	/**
	 * Gets the reply bytes for the given unit and parameter.
	 * 
	 * @return the bytes, or null on failure
	 */
	public final int[] readBytes(AccessToken bph, CBusBaseNetwork bnet, int unitaddr, int parameter) {
		// Every reader rebuilds the command first, so one instance can serve many reads in turn
		// but not two at once.
		this.buildCommand(unitaddr, parameter);
		this.context = bph;
		this.setNetwork(bnet);
		try {
			this.send();
		} catch (CBusCommandException e) {
			return null;
		}

		String string = this.getLineText(0);
		return this.parseResponseBytes(string);
	}

	/**
	 * Decodes an eight character string from a reply.
	 */
	private String parseString(String string) {
		// Needs at least 22 characters; sixteen hex digits from the offset become eight
		// characters, trimmed.
		if (string == null)
			return null;

		if (string.length() < 22)
			return null;

		int offset = 0;

		// Extended replies carry twelve characters of header before the text, standard replies
		// four after a leading "8".
		if (this.extendedReply) {
			offset = 12;
		} else {
			// standard replies must start with 8
			if (!string.startsWith("8"))
				return null;
			offset = 4;
		}

		if (string.length() < offset + 16)
			return null;

		String result = hexToText(string.substring(offset, offset + 16), 8);
		if (result != null)
			return result.trim();

		return null;
	}

	/**
	 * Extracts a String of the given length from the reply.
	 * 
	 * @param n
	 *            number of characters to extract
	 * 
	 * @return String extracted, or null if string could not be parsed
	 */
	private String extractString(int n) {
		String string = getLineText(0);
		if (string == null) {
			return null;
		}
		int offset;
		// The extended offset is used only when the reply is long enough; otherwise the reply must
		// start with the length byte, such as 0x86 for n = 5.
		if (this.extendedReply && string.length() >= 14 + n * 2) {
			offset = 12;
		} else {
			// must start with the length byte 128 + n + 1
			if (!string.startsWith(toHexByte(128 + n + 1)))
				return null;
			offset = 4;
		}
		// must be long enough
		if (string.length() < offset + n * 2)
			return null;
		String str2 = hexToText(string.substring(offset, offset + (n << 1)), n);
		if (str2 != null) {
			return str2.trim();
		}
		return null;
	}

	public final int[] parseResponseBytes(String string) {
		return parseIntArray(this.extendedReply, string, false);
	}

	private int[] parseArray(String string, boolean trimm) {
		return parseIntArray(this.extendedReply, string, true);
	}

	/**
	 * ec selects an eight character header skip; returns null when the string is too short or the
	 * count is not positive.
	 */
	public static int[] parseIntArray(boolean ec, String string, boolean trimm) {
		if (string == null)
			return null;
		int i;
		int n = string.length();
		if (n < 8)
			return null;

		i = ec ? 8 : 0;

		if (n < i + 8)
			return null;

		// length byte is 128 + 1 + number of data bytes
		int numBytes = Integer.parseInt(string.substring(i, i + 2), 16) - 128 - 1;

		if (numBytes <= 0)
			return null;

		// with trimming, a count of eight is cut to seven
		if (trimm) {
			if (numBytes == 8) {
				numBytes = 7;
			}
		}
		// Data starts four characters past the length byte, so three bytes need i + 10 characters.
		if (n < i + 4 + (numBytes << 1))
			return null;

		int[] bytes = new int[numBytes];

		i += 4;

		for (int j = 0; j < numBytes; j++) {
			bytes[j] = Integer.parseInt(string.substring(i, i + 2), 16);
			i += 2;
		}
		return bytes;
	}

	/**
	 * Tests whether the supplied string is an extended reply to the issued command.
	 * 
	 * @param string
	 *            hex string received from a network device
	 * 
	 * @return true if the string matches unit and parameter; false otherwise
	 */
	@Override
	protected boolean matchesReply(String string) {

		// A reply matches only if its unit, its marker at position 8 ('8' or '9') and its
		// parameter at positions 10 to 11 all agree; a match switches parsing to the extended
		// layout.
		if (string.length() < 4 || !(isTypeSix(string)))
			return (false);

		// chars 2-4 need to be the unit address
		if (!(string.substring(2, 4).equals(unitAddressHex)))
			return (false);

		if (!(string.length() >= 12 && ((string.charAt(8) == '8') || (string.charAt(8) == '9'))))
			return (false);

		if (!(string.substring(10, 12).equals(parameterHex)))
			return (false);
		this.extendedReply = true;

		return (true);
	}

	/**
	 * Tests whether the supplied string is an echo of the issued command.
	 * 
	 * @param string
	 *            hex string received from a network device
	 * 
	 * @return true if the string matches the parameter; false otherwise
	 */
	@Override
	protected boolean matchesEcho(String string) {

		if (string.length() < 4)
			return (false);

		// Frames with a reply header for this unit and other frames both count as an echo only
		// when valid and carrying the parameter at positions 2 to 3.
		if (isTypeSix(string) && string.substring(2, 4).equals(unitAddressHex)) {

			if (this.isValidFrame(string) && string.substring(2, 4).equals(parameterHex))
				return (true);

		} else {
			// an extended reply is not an echo
			if (string.length() >= 12 && ((string.charAt(8) == '8') || (string.charAt(8) == '9'))
					&& (string.substring(10, 12).equals(parameterHex)))
				return (false);

			if (this.isValidFrame(string) && string.substring(2, 4).equals(parameterHex))
				return (true);
		}

		return (false);
	}

	/**
	 * The first byte minus 128 is the data length; the frame is accepted with or without a
	 * trailing two-character byte, so 0x83 allows 8 or 10 characters.
	 */
	protected boolean isValidFrame(String string) {
		int totalLength;
		// first character must be 8 or 9
		if (!(string.charAt(0) == '8' || string.charAt(0) == '9'))
			return (false);
		String uhex = string.substring(0, 2);
		int uval = parseHexByte(uhex);
		int dataLength = uval - 128;
		// Size of Fragment should equal Fragment size byte
		totalLength = (dataLength << 1) + 2;

		if (string.length() != totalLength + 2 && string.length() != totalLength)

			return (false);

		return (true);
	}

	// reads the given number of hex bytes from the supplied string
	static int[] parseHexBytes(String str, int length) {
		int[] bytes = new int[length];
		try {
			for (int i = 0; i < length; i++)
				bytes[i] = Integer.parseInt(str.substring(i << 1, (i << 1) + 2), 16);
			return bytes;
		} catch (Exception e) {
			return null;
		}
	}
}
