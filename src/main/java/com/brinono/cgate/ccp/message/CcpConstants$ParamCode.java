package com.brinono.cgate.ccp.message;

/**
 * Each entry is code, minimum and maximum length in bytes, and whether it is an array parameter.
 */
public enum CcpConstants$ParamCode {
	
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
	/**
	 * The only variable-length entry: from 0 up to 127 bytes, so an empty value is allowed.
	 */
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
	 * The array entries keep a per-element length; isArray is private and only set here.
	 */
	ZIGBEEPORTNUMBERS(37,2,2,true),
	ZIGBEEMACADDRESSES(38,8,8,true),
	ZIGBEEDEVICETYPE(39,1,1,true),
	ZIGBEECONNECTED(40,1,1,true);
	
	public int _value;
	public int _minLength;
	public int _maxLength;
	private boolean _isArray;
	
	private CcpConstants$ParamCode(int value, int minLength, int maxLength, boolean isArray) {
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
	
	private boolean isArray() {
		return _isArray;
	}
	
	/**
	 * Returns null for codes beyond 40 or otherwise unlisted; the length bounds are not checked
	 * here.
	 */
	public static CcpConstants$ParamCode fromValue(int value) {
		for (CcpConstants$ParamCode code : CcpConstants$ParamCode.values()) {
			if (code.getValue() == value) {
				return code;
			}
		}
		return null;
	}

}
