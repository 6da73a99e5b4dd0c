package unnamed;

import com.brinono.cgate.ccp.message.CcpConstants.ConnectedStatus;
import com.brinono.cgate.ccp.message.CcpConstants.PacketType;
import com.brinono.cgate.ccp.message.CcpConstants.ParamCode;
import com.brinono.cgate.ccp.message.CcpConstants.PasswordStatus;
import com.brinono.cgate.ccp.message.CcpConstants.UnitType;

import java.io.IOException;
import java.net.DatagramPacket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Finds network interfaces of the newer kind: sends one parameter query packet over UDP to the
 * address it is given (from the given local interface) and turns the replies into UnitInfo
 * records.
 */
public final class UnitDiscovery {
	/** UDP port the interfaces answer parameter queries on. */
	private static final int QUERY_PORT = 20050;
	/** How long replies are collected, in milliseconds. */
	private static final long QUERY_TIMEOUT = 5000L;

	/** The UDP link the query goes out on; it also numbers the queries. */
	public CgateClient connection;

	public UnitDiscovery(String interfaceAddr, String ipAddress) {
		this.connection = new CgateClient(interfaceAddr, ipAddress, QUERY_PORT, QUERY_TIMEOUT);
	}

	/**
	 * Sends the query and keeps every reply to it: a response packet with the query's sequence
	 * number. Datagrams that are not packets, the query itself (heard back on a broadcast) and
	 * replies to other queries are left out.
	 */
	public final SearchState sendAndCollect(Packet query) throws IOException {
		SearchState state = new SearchState();
		state.setCurrent(query);
		PacketBuffer encoded = new PacketEncoder().encode(query, false);
		UdpResponse response = this.connection.send(encoded.buffer.toByteArray());
		state.setRoot(response);
		for (DatagramPacket datagram : response.packets) {
			Packet reply;
			try {
				// Copy just the received span: the datagram's array can be longer than the bytes
				// that arrived.
				reply = PacketDecoder.decode(new PacketBuffer(
						Arrays.copyOfRange(datagram.getData(), datagram.getOffset(),
								datagram.getOffset() + datagram.getLength()))).getHeader();
			}
			catch (IllegalArgumentException e) {
				// A datagram that does not decode is skipped rather than ending the search.
				continue;
			}
			// The query heard back on a broadcast is not a RESPONSE, so it falls out here too.
			if (reply.type != PacketType.RESPONSE || reply.seqNum != query.seqNum) {
				continue;
			}
			state.addItem(reply);
		}
		return state;
	}

	/**
	 * One UnitInfo per reply, filled from the parameters the reply carries; a parameter that is
	 * missing leaves its field unset.
	 */
	public static List<UnitInfo> toUnitInfos(SearchState state) {
		List<UnitInfo> infos = new ArrayList<>();
		for (Packet reply : state.getItems()) {
			UnitInfo info = new UnitInfo();
			byte[] b;
			if ((b = param(reply, ParamCode.PASSWDSTATUS)) != null) {
				// Single-byte values are read unsigned: 0xC8 gives 200, not -56.
				info.setPasswordStatus(PasswordStatus.fromValue(b[0] & 0xff));
			}
			if ((b = param(reply, ParamCode.UNITTYPE)) != null) {
				info.setUnitTypeId(b[0] & 0xff);
				info.setUnitType(UnitType.fromValue(b[0] & 0xff));
			}
			if ((b = param(reply, ParamCode.VERSION)) != null) {
				info.setVersion(dotted(b));
			}
			if ((b = param(reply, ParamCode.VARIANT)) != null) {
				info.setVariant(Integer.toString(b[0] & 0xff));
			}
			if ((b = param(reply, ParamCode.MACADDRESS)) != null) {
				info.setMacAddress(hex(b, ":"));
			}
			if ((b = param(reply, ParamCode.CBUSSERIALNUMBER)) != null) {
				info.setSerialNumber(hex(b, ""));
			}
			if ((b = param(reply, ParamCode.IPADDRESS)) != null) {
				info.setIpAddressFromBytes(b);
			}
			if ((b = param(reply, ParamCode.GWADDRESS)) != null) {
				info.setGwAddressFromBytes(b);
			}
			if ((b = param(reply, ParamCode.CNIPORTNUMBER)) != null) {
				// Two bytes, high first: 0x4E 0x52 gives 20050.
				info.setPort(((b[0] & 0xff) << 8) + (b[1] & 0xff));
			}
			if ((b = param(reply, ParamCode.CBUSUNITADDRESS)) != null) {
				info.setCbusUnitAddress(b[0] & 0xff);
			}
			if ((b = param(reply, ParamCode.IPUNITADDRESS)) != null) {
				info.setIpUnitAddress(b[0] & 0xff);
			}
			if ((b = param(reply, ParamCode.DESCRIPTION)) != null) {
				info.setDescription(text(b));
			}
			if ((b = param(reply, ParamCode.MANUFACTURER)) != null) {
				info.setManufacturer(b[0] & 0xff);
			}
			if ((b = param(reply, ParamCode.MODELNAME)) != null) {
				info.setModel(text(b));
			}
			if ((b = param(reply, ParamCode.CONNECTED)) != null) {
				info.setConnectedStatus(ConnectedStatus.fromValue(b[0] & 0xff));
			}
			if ((b = param(reply, ParamCode.PCIFIRMWARE)) != null) {
				info.setPciVersion(dotted(b));
			}
			infos.add(info);
		}
		return infos;
	}

	/**
	 * A missing parameter surfaces as NoSuchElementException; null makes the caller skip the
	 * field.
	 */
	private static byte[] param(Packet reply, ParamCode code) {
		try {
			return PacketOps.getParameterBytes(reply, code);
		}
		catch (NoSuchElementException e) {
			return null;
		}
	}

	/** The bytes as numbers joined by dots, e.g. 1.2.3. */
	private static String dotted(byte[] b) {
		// An empty parameter gives an empty string.
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < b.length; i++) {
			s.append(i > 0 ? "." : "").append(b[i] & 0xff);
		}
		return s.toString();
	}

	private static String hex(byte[] b, String separator) {
		try {
			return new PacketBuffer(b).joinHex(separator);
		}
		catch (IOException e) {
			// A field that cannot be turned into hex becomes an empty string instead of failing
			// the whole list.
			return "";
		}
	}

	/** A text parameter; it ends at the first NUL byte. */
	private static String text(byte[] b) {
		// ISO-8859-1 maps every byte to one char, so no byte is lost or rejected.
		String s = new String(b, StandardCharsets.ISO_8859_1);
		int end = s.indexOf('\0');
		// Text after the first NUL is ignored before surrounding spaces are trimmed.
		return (end >= 0 ? s.substring(0, end) : s).trim();
	}
}
