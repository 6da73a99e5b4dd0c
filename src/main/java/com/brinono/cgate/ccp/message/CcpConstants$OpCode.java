package com.brinono.cgate.ccp.message;

public enum CcpConstants$OpCode {
	
	OPERAND_ACTION(0),
	READPARAM(1),
	WRITEPARAM(2),
	ACCEPTIFMATCH(3),
	REJECTIFMATCH(4),
	GETARRAYSIZE(5),
	READARRAYPARAM(6),
	WRITEARRAYPARAM(7);
	
	public int _value;
	
	private CcpConstants$OpCode(int value) {
		_value = value;
	}
	
	public final int getValue() {
		return _value;
	}
	
	/**
	 * Linear scan over the codes; an unknown opcode yields null rather than an exception, and
	 * values must stay unique.
	 */
	public static CcpConstants$OpCode fromValue(int value) {
		for (CcpConstants$OpCode code : CcpConstants$OpCode.values()) {
			if (code.getValue() == value) {
				return code;
			}
		}
		return null;
	}
}
