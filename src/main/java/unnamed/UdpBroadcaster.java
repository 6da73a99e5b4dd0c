package unnamed;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;

/**
 * This class implements some UDP broadcast functions.
 * 
 */

public final class UdpBroadcaster
{
	/**
	 * Sends a UDP datagram to a port on the given address; collects replies
	 * until the timeout expires.
	 * 
	 * @param sNicAddress
	 *            The Network Interface Card address.
	 * @param sTarget
	 *            The destination address.
	 * @param iPort
	 *            The port bound locally and sent to.
	 * @param aPayload
	 *            The payload data, as a byte[].
	 * @param timeoutMs
	 *            The length of time to wait for responses.
	 */

	public static UdpResponse sendAndReceive(String sNicAddress,
			String sTarget, final int iPort, final byte[] aPayload,
			final long timeoutMs) throws IOException
	{
		// An empty or null target falls back to the limited broadcast address.
		if (sTarget == null || sTarget.length() <= 0)
		{
			sTarget = "255.255.255.255";
		}

		final InetAddress broadcast = InetAddress.getByName(sTarget);

		// An empty or null NIC address binds on all interfaces.
		if (sNicAddress == null || sNicAddress.length() <= 0)
		{
			sNicAddress = "0.0.0.0";
		}

		final InetAddress nic = InetAddress.getByName(sNicAddress);
		// Binds locally to the same port it sends to, so replies to that port are collected here.
		final DatagramSocket ds = new DatagramSocket(iPort, nic);

		final UdpResponse response = new UdpResponse();

		try
		{
			final DatagramPacket pckt = new DatagramPacket(aPayload,
					aPayload.length, broadcast, iPort);
			// The sent packet is kept with the replies so callers can see what went out.
			response.setPacket(pckt);
			ds.send(pckt);

			final long beginTime = System.currentTimeMillis();

			long timeNow = System.currentTimeMillis();

			// a zero socket timeout would block forever
			ds.setSoTimeout((int) Math.max(1L, timeoutMs / 20));

			while (timeNow - beginTime < timeoutMs)
			{
				// A fresh buffer per reply so packets already stored are not overwritten; longer
				// datagrams are truncated at 512 bytes.
				final byte[] aBuffer = new byte[512];
				final DatagramPacket aPacket = new DatagramPacket(aBuffer, 512);

				try
				{
					ds.receive(aPacket);

					response.getPackets().add(aPacket);
				}
				catch (final SocketTimeoutException e)
				{
					// no reply yet; keep waiting until the overall timeout
				}

				timeNow = System.currentTimeMillis();
			}
		}
		finally
		{
			// Closed even if sending fails, releasing the bound port.
			ds.close();
		}

		return response;
	}
}
