package com.brinono.cgate.ccp.message;

public enum CcpConstants$PasswordStatus {
	
	UNSET(0),
	BLANK(1),
	SET(2);
	
	private int _value;
	
	private CcpConstants$PasswordStatus(int value) {
		_value = value;
	}
	
	private int getValue() {
		return _value;
	}
	
	/**
	 * Returns null when the value is not 0, 1 or 2.
	 */
	public static CcpConstants$PasswordStatus fromValue(int value) {
		for (CcpConstants$PasswordStatus status : CcpConstants$PasswordStatus.values()) {
			if (status.getValue() == value) {
				return status;
			}
		}
		return null;
	}
}
