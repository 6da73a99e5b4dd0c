/*
 * Maps the integer codes of a binary protocol to enum constants, with one nested enum for each
 * kind of field: connection status, op codes, operand actions, packet types, parameter codes,
 * password status, result codes and unit types. Each enum keeps its code in a field set by its
 * constructor. Each static fromValue scans values() in declaration order and returns the first
 * constant with that code, or null when none matches. ParamCode also stores a minimum length, a
 * maximum length and an array flag for each parameter. The enums share no state and need no call
 * order.
 */
package com.brinono.cgate.ccp.message;

/**
 * Holder for the CCP protocol enums: packet types, op codes, operand actions, parameter codes,
 * result codes and the unit, password and connection status values.
 */
public final class CcpConstants {
	
	/**
	 * The private constructor stops code outside this class from creating an instance, so only the
	 * nested enums are used.
	 */
	private CcpConstants() {
	}

	public static enum ConnectedStatus {
		
		AVAILABLE(0),
		ACTIVE(1);
		
		private int _value;
		
		private ConnectedStatus(int value) {
			_value = value;
		}
		
		/**
		 * getValue is private, so code outside CcpConstants can turn an int into a ConnectedStatus
		 * through fromValue but cannot read the int back; PasswordStatus and UnitType are built
		 * the same way.
		 */
		private int getValue() {
			return _value;
		}
		
		/**
		 * With only codes 0 and 1 defined, fromValue(1) returns ACTIVE and fromValue(2) returns
		 * null, so callers must handle null for unknown codes.
		 */
		public static ConnectedStatus fromValue(int value) {
			for (ConnectedStatus status : ConnectedStatus.values()) {
				if (status.getValue() == value) {
					return status;
				}
			}
			return null;
		}
	}

	public static enum OpCode {
		
		OPERAND_ACTION(0),
		READPARAM(1),
		WRITEPARAM(2),
		ACCEPTIFMATCH(3),
		REJECTIFMATCH(4),
		GETARRAYSIZE(5),
		READARRAYPARAM(6),
		WRITEARRAYPARAM(7);
		
		public int _value;
		
		private OpCode(int value) {
			_value = value;
		}
		
		public final int getValue() {
			return _value;
		}
		
		public static OpCode fromValue(int value) {
			for (OpCode code : OpCode.values()) {
				if (code.getValue() == value) {
					return code;
				}
			}
			return null;
		}
	}

	public static enum OperandAction {
		
		NOP(0),
		CRC(1),
		ENCRYPTION(2),
		SETPASSWD(3),
		BLANKPASSWD(4),
		FWUPGRADE(5);
		
		public int _value;
		
		private OperandAction(int value) {
			_value=value;
		}
		
		public final int getValue() {
			return _value;
		}
		
		public static OperandAction fromValue(int value) {
			for (OperandAction action : OperandAction.values()) {
				if (action.getValue() == value) {
					return action;
				}
			}
			return null;
		}
	}

	public static enum PacketType {
		
		/**
		 * REQUEST is 128 and RESPONSE is 129, so fromValue(0) returns null rather than a packet
		 * type.
		 */
		REQUEST(0x80),
		RESPONSE(0x81);
		
		public int _value;
		
		private PacketType(int value) {
			_value=value;
		}
		
		public final int getValue() {
			return _value;
		}
		
		public static PacketType fromValue(int value) {
			for (PacketType type : PacketType.values()) {
				if (type.getValue() == value) {
					return type;
				}
			}
			return null;
		}

	}

	/**
	 * The constructor arguments are the code, the minimum length, the maximum length and the array
	 * flag, in that order. Fixed-length parameters have equal bounds, such as MACADDRESS with 6
	 * and 6, while DESCRIPTION allows any length from 0 to 127.
	 */
	public static enum ParamCode {
		
		PASSWDSTATUS(0,1,1,false),
		UNITTYPE(1,1,1,false),
		VERSION(2,3,3,false),
		VARIANT(3,1,1,false),
		MACADDRESS(4,6,6,false),
		CBUSSERIALNUMBER(5,4,4,false),
		NETWORKCODE(6,4,4,false),
		IPADDRESS(7,4,4,false),
		NETMASK(8,4,4,false),
		GWADDRESS(9,4,4,false),
		DHCP(10,1,1,false),
		CNIPORTNUMBER(11,2,2,false),
		CBUSUNITADDRESS(12,1,1,false),
		IPUNITADDRESS(13,1,1,false),
		DESCRIPTION(14,0,127,false),
		MANUFACTURER(15,1,1,false),
		MODELNAME(16,8,8,false),
		SENDKEEPALIVES(17,1,1,false),
		DEFAULTRTO(18,2,2,false),
		MINIMUMRTO(19,2,2,false),
		MAXIMUMRTO(20,2,2,false),
		DELAYEDACKTIMEOUT(21,2,2,false),
		CONNECTIONESTTIMEOUT(22,2,2,false),
		FINWAIT2TIMEOUT(23,2,2,false),
		TIMEWAITTIMEOUT(24,2,2,false),
		KEEPALIVETIMEOUT(25,2,2,false),
		KEEPALIVERETRYINTERVAL(26,2,2,false),
		MAXIMUMRETRANSMIT(27,2,2,false),
		MAXKEEPALIVERETRANSMIT(28,2,2,false),
		CONNECTED(29,1,1,false),
		PCIFIRMWARE(30,3,3,false),
		CNISENDDELAY(31,1,1,false),
		CNISENDDELIM(32,1,1,false),
		CNISENDLENGTH(33,1,1,false),
		NETMASKASBYTE(34,1,1,false),
		ZIGBEEPORTNUMBER(35,2,2,false),
		ZIGBEEMACADDRESS(36,8,8,false),
		/**
		 * The last four codes, 37 to 40, are the only ones with the array flag set.
		 */
		ZIGBEEPORTNUMBERS(37,2,2,true),
		ZIGBEEMACADDRESSES(38,8,8,true),
		ZIGBEEDEVICETYPE(39,1,1,true),
		ZIGBEECONNECTED(40,1,1,true);
		
		public int _value;
		public int _minLength;
		public int _maxLength;
		private boolean _isArray;
		
		private ParamCode(int value, int minLength, int maxLength, boolean isArray) {
			_value = value;
			_minLength = minLength;
			_maxLength = maxLength;
			_isArray = isArray;
		}
		
		public final int getValue() {
			return _value;
		}
		
		public final int getMinLength() {
			return _minLength;
		}
		
		public final int getMaxLength() {
			return _maxLength;
		}
		
		/**
		 * Like the private getValue methods, isArray can be called only from inside CcpConstants.
		 */
		private boolean isArray() {
			return _isArray;
		}
		
		public static ParamCode fromValue(int value) {
			for (ParamCode code : ParamCode.values()) {
				if (code.getValue() == value) {
					return code;
				}
			}
			return null;
		}

	}

	public static enum PasswordStatus {
		
		UNSET(0),
		BLANK(1),
		SET(2);
		
		private int _value;
		
		private PasswordStatus(int value) {
			_value = value;
		}
		
		private int getValue() {
			return _value;
		}
		
		public static PasswordStatus fromValue(int value) {
			for (PasswordStatus status : PasswordStatus.values()) {
				if (status.getValue() == value) {
					return status;
				}
			}
			return null;
		}
	}

	/**
	 * The codes are not contiguous: 0 to 2, then 0x81 to 0x8b, then 0xfe and 0xff. So fromValue(3)
	 * and fromValue(0x80) both return null.
	 */
	public static enum ResultCode {
		
		OK(0),
		WAIT(1),
		READY(2),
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
		
		private ResultCode(int value) {
			_value = value;
		}
		
		public final int getValue() {
			return _value;
		}
		
		public static ResultCode fromValue(int value) {
			for (ResultCode code : ResultCode.values()) {
				if (code.getValue() == value) {
					return code;
				}
			}
			return null;
		}

	}

	public static enum UnitType {
		
		IP_PCI(1),
		IP_GATEWAY(2),
		WISER(3),
		MRA_STREAMER(4),
		EZI(5),
		WISER2(6),
		CNIAC(7);
		
		private int _value;
		
		private UnitType(int value) {
			_value = value;
		}
		
		private int getValue() {
			return _value;
		}
		
		/**
		 * The codes start at 1, so fromValue(0) returns null.
		 */
		public static UnitType fromValue(int value) {
			for (UnitType type : UnitType.values()) {
				if (type.getValue() == value) {
					return type;
				}
			}
			return null;
		}
	}

}
