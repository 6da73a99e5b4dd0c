package unnamed;

import java.net.DatagramPacket;
import java.util.Vector;

/**
 * This class stores the sent UDP packet and the replies received.
 * 
 */

public final class UdpResponse
{
	/**
	 * The request packet; null until sendAndReceive sets it.
	 */
	public DatagramPacket packet;

	/**
	 * Replies in arrival order; Vector keeps appends synchronized.
	 */
	public Vector<DatagramPacket> packets = new Vector<>();

	public DatagramPacket getPacket()
	{
		return packet;
	}

	public void setPacket(final DatagramPacket pckt)
	{
		packet = pckt;
	}

	public Vector<DatagramPacket> getPackets()
	{
		return packets;
	}

	private void setPackets(final Vector<DatagramPacket> xPackets)
	{
		packets = xPackets;
	}
}
