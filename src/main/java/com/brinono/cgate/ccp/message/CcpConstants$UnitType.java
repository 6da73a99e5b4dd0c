package com.brinono.cgate.ccp.message;

public enum CcpConstants$UnitType {
	
	/**
	 * Numbering starts at 1, so a value of 0 maps to no type.
	 */
	IP_PCI(1),
	IP_GATEWAY(2),
	WISER(3),
	MRA_STREAMER(4),
	EZI(5),
	WISER2(6),
	CNIAC(7);
	
	private int _value;
	
	private CcpConstants$UnitType(int value) {
		_value = value;
	}
	
	private int getValue() {
		return _value;
	}
	
	/**
	 * Returns null for any value outside 1 to 7.
	 */
	public static CcpConstants$UnitType fromValue(int value) {
		for (CcpConstants$UnitType type : CcpConstants$UnitType.values()) {
			if (type.getValue() == value) {
				return type;
			}
		}
		return null;
	}
}
