package com.brinono.cgate.ccp.message;

public enum CcpConstants$OperandAction {
	
	NOP(0),
	CRC(1),
	ENCRYPTION(2),
	SETPASSWD(3),
	BLANKPASSWD(4),
	FWUPGRADE(5);
	
	public int _value;
	
	private CcpConstants$OperandAction(int value) {
		_value=value;
	}
	
	public final int getValue() {
		return _value;
	}
	
	/**
	 * Returns null for an unlisted action value, so callers must handle null before dispatching on
	 * the result.
	 */
	public static CcpConstants$OperandAction fromValue(int value) {
		for (CcpConstants$OperandAction action : CcpConstants$OperandAction.values()) {
			if (action.getValue() == value) {
				return action;
			}
		}
		return null;
	}
}
