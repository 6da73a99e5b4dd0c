package com.brinono.cgate.ccp.message;

public enum CcpConstants$ConnectedStatus {
	
	AVAILABLE(0),
	ACTIVE(1);
	
	private int _value;
	
	private CcpConstants$ConnectedStatus(int value) {
		_value = value;
	}
	
	private int getValue() {
		return _value;
	}
	
	/**
	 * Maps a wire value to its status by linear scan; returns null for any value not listed, so
	 * callers must check.
	 */
	public static CcpConstants$ConnectedStatus fromValue(int value) {
		for (CcpConstants$ConnectedStatus status : CcpConstants$ConnectedStatus.values()) {
			if (status.getValue() == value) {
				return status;
			}
		}
		return null;
	}
}
