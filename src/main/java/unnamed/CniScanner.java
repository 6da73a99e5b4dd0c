/*
 * Finds network interfaces in two passes and sets one 129 reply for each unit found. First
 * CniScanner2 runs and its count is kept. Then a request packet asking for a fixed list of
 * parameters goes out through UnitDiscovery. The sent and received datagrams are logged, and the
 * replies are turned into UnitInfo entries. A 130 "no CNIs found" reply is set only when both
 * passes together found nothing.
 */
package unnamed;

import com.brinono.cgate.cbus.port.lantronix.LantronixException;
import com.brinono.cgate.ccp.message.CcpConstants;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.SysEvent;

import java.io.IOException;
import java.net.DatagramPacket;
import java.util.List;

public final class CniScanner {
	/**
	 * Every scan message goes through this one method and is logged with the same event codes.
	 */
	private synchronized void log(String string) {
		SysEvent.log(9, 803, null, string);
	}

	public final void scan(String interfaceAddr, String ipAddress, Response response, boolean fast, boolean detailed) throws LantronixException, IOException {
		int foundCount = 0;
		CniScanner2 scan2 = new CniScanner2();
		// The first pass's count carries into foundCount, so units found there also stop the final
		// "no CNIs found" reply.
		foundCount += scan2.scan(interfaceAddr, ipAddress, response, fast);
		log("CNIScanner: sending CNI2 query");
		UnitDiscovery unitDiscovery = new UnitDiscovery(interfaceAddr, ipAddress);
		Packet query = PacketOps.createRequestPacket();
		PacketOps.addParam(query, CcpConstants.ParamCode.PASSWDSTATUS);
		PacketOps.addParam(query, CcpConstants.ParamCode.UNITTYPE);
		PacketOps.addParam(query, CcpConstants.ParamCode.VERSION);
		PacketOps.addParam(query, CcpConstants.ParamCode.VARIANT);
		PacketOps.addParam(query, CcpConstants.ParamCode.MACADDRESS);
		PacketOps.addParam(query, CcpConstants.ParamCode.CBUSSERIALNUMBER);
		PacketOps.addParam(query, CcpConstants.ParamCode.IPADDRESS);
		PacketOps.addParam(query, CcpConstants.ParamCode.GWADDRESS);
		PacketOps.addParam(query, CcpConstants.ParamCode.CNIPORTNUMBER);
		PacketOps.addParam(query, CcpConstants.ParamCode.CBUSUNITADDRESS);
		PacketOps.addParam(query, CcpConstants.ParamCode.IPUNITADDRESS);
		PacketOps.addParam(query, CcpConstants.ParamCode.DESCRIPTION);
		PacketOps.addParam(query, CcpConstants.ParamCode.MANUFACTURER);
		PacketOps.addParam(query, CcpConstants.ParamCode.MODELNAME);
		PacketOps.addParam(query, CcpConstants.ParamCode.CONNECTED);
		PacketOps.addParam(query, CcpConstants.ParamCode.PCIFIRMWARE);
		// The sequence number comes from the same discovery connection that sends the query.
		query.seqNum = unitDiscovery.connection.nextSequence();
		SearchState searchState = unitDiscovery.sendAndCollect(query);
		// log the datagram sent and every datagram received in reply
		if (searchState.root != null) {
			// root holds the query that was sent, and its packets list holds each datagram
			// received for it.
			UdpResponse udpResponse = searchState.root;
			DatagramPacket datagramPacket = udpResponse.packet;
			String string = datagramPacket.getAddress().getHostAddress();
			byte[] byteArray = datagramPacket.getData();
			// getData returns the whole buffer, so the hex dump is cut to getLength bytes to show
			// only the valid part of the datagram.
			log(new StringBuilder().append("CNIScanner: sent datagram ").append(StringUtils.toHex(byteArray, datagramPacket.getLength())).append(" to").append(" ").append(string).toString());
			for (DatagramPacket datagramPacket1 : udpResponse.packets) {
				string = datagramPacket1.getAddress().getHostAddress();
				byteArray = datagramPacket1.getData();
				log(new StringBuilder().append("CNIScanner: received datagram ").append(StringUtils.toHex(byteArray, datagramPacket1.getLength())).append(" from ").append(string).toString());
			}
		}
		List<UnitInfo> unitInfoList = UnitDiscovery.toUnitInfos(searchState);
		for (UnitInfo unitInfo : unitInfoList) {
			String string = null;
			if (unitInfo.unitType != null) {
				string = (unitInfo.unitType.name());
			} else {
				// A unit with no known type is named from its numeric id, for example id 42 gives
				// UNKNOWN_42.
				string = (new StringBuilder().append("UNKNOWN_").append(unitInfo.unitTypeId).toString());
			}
			// Units whose type name is IP_PCI are reported with the type CNI2.
			if (string == "IP_PCI") {
				string = "CNI2";
			}
			string = new StringBuilder().append("ip-address=").append(unitInfo.ipAddress).append(" status=").append(unitInfo.getConnectedStatusName().toLowerCase()).append(" port=").append(Integer.toString(unitInfo.port)).append(" type=").append(string).toString();
			if (detailed) {
				string = (new StringBuilder().append(string).append(" mac=").append(unitInfo.macAddress).append(" serial=").append(unitInfo.serialNumber).append(" cbus-unit-address=").append(unitInfo.cbusUnitAddress).toString());
			}
			response.setPendingReply(129, string);
			++foundCount;
		}
		if (foundCount == 0 && response != null) {
			response.setPendingReply(130, "no CNIs found");
		}
	}
}
