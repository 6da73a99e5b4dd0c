package com.brinono.cgate.ccp.message;

public enum CcpConstants$ResultCode {
	
	OK(0),
	WAIT(1),
	READY(2),
	/**
	 * Values from 0x81 up are failures and those below are non-error states; BADCRC and
	 * BADINSTRUCTION sit at 0xfe and 0xff.
	 */
	PERMISSIONDENIED(0x81),
	BADFRAMEKEY(0x82),
	BADENCRYPTION(0x83),
	FAILTIMEOUT(0x84),
	NOPASSWORD(0x85),
	BLANKPASSWORD(0x86),
	BADPARAMETER(0x87),
	BADVALUE(0x88),
	UNSETPASSWORD(0x89),
	BUSY(0x8a),
	OUTOFRANGE(0x8b),
	BADCRC(0xfe),
	BADINSTRUCTION(0xff);
	
	public int _value;
	
	private CcpConstants$ResultCode(int value) {
		_value = value;
	}
	
	public final int getValue() {
		return _value;
	}
	
	/**
	 * Unknown result values return null, so a null result should not be read as OK.
	 */
	public static CcpConstants$ResultCode fromValue(int value) {
		for (CcpConstants$ResultCode code : CcpConstants$ResultCode.values()) {
			if (code.getValue() == value) {
				return code;
			}
		}
		return null;
	}

}
