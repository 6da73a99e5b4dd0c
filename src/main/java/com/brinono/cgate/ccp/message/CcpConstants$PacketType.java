package com.brinono.cgate.ccp.message;

public enum CcpConstants$PacketType {
	
	/**
	 * Both values have the high bit set, so reading them from a signed byte needs masking to 0-255
	 * to match.
	 */
	REQUEST(0x80),
	RESPONSE(0x81);
	
	public int _value;
	
	private CcpConstants$PacketType(int value) {
		_value=value;
	}
	
	public final int getValue() {
		return _value;
	}
	
	/**
	 * Returns null when the value matches neither packet type.
	 */
	public static CcpConstants$PacketType fromValue(int value) {
		for (CcpConstants$PacketType type : CcpConstants$PacketType.values()) {
			if (type.getValue() == value) {
				return type;
			}
		}
		return null;
	}

}
