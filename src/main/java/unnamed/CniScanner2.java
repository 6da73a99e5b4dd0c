/*
 * Finds CNI devices on the local network. scan sends a fixed 4-byte UDP query through
 * broadcastQuery, which collects every datagram that arrives within three seconds. Each 124-byte
 * reply becomes a 129 reply line with the sender's address, the TCP port read from the reply and,
 * unless the check is turned off, whether probePort could connect to that port. Replies of any
 * other length are logged and skipped.
 */
package unnamed;

import com.brinono.cgate.cbus.port.lantronix.LantronixException;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.SysEvent;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Vector;

public final class CniScanner2
{
	private synchronized void log (final String msg)
	{
		SysEvent.log (9, 803, null, msg);
	}

	/**
	 * Returns how many 124-byte replies were reported. A null or empty iface or laddr falls back
	 * to any local address and to the all-hosts broadcast address.
	 */
	public final int scan (final String iface, final String laddr, final Response rs, final boolean noEthernetCheck) throws LantronixException, UnsupportedEncodingException
	{
		int found = 0;
		this.log ("CNIScanner: sending CNI query");
		final byte[] q = { 0, 0, 0, -8 };
		final int network_port = 30718;
		final Vector pkts = broadcastQuery (iface, laddr, q, network_port, 3000L);
		for (final Enumeration e = pkts.elements(); e.hasMoreElements(); )
		{
			final DatagramPacket p = (DatagramPacket) e.nextElement();
			final String host = p.getAddress().getHostAddress();
			final byte[] buf = p.getData();
			this.log ("CNIScanner: received datagram " + StringUtils.toHex (buf, p.getLength()) + " from " + host);
			if (p.getLength() != 124)
			{
				continue;
			}
			// the CNI's TCP port is sent little-endian at offset 24
			final int lo_port = buf[24] & 0xFF;
			final int hi_port = buf[25] & 0xFF;
			// For example, byte 0x10 at offset 24 and byte 0x27 at offset 25 give (0x27 << 8) +
			// 0x10 = 10000.
			final int port = (hi_port << 8) + lo_port;
			String status = "unknown";
			if (!noEthernetCheck)
			{
				status = probePort (p, port);
			}
			rs.setPendingReply (129, "ip-address=" + host + " status=" + status + " port=" + Integer.toString (port) + " type=CNI");
			++found;
		}
		return found;
	}

	/**
	 * The socket is bound to the same port the query is sent to, so replies sent back to that port
	 * arrive on it; if the port is already in use, the method ends in a LantronixException.
	 */
	private static Vector<DatagramPacket> broadcastQuery (final String iface, String laddr, final byte[] query, final int port, final long duration) throws LantronixException
	{
		final Vector results = new Vector();
		if (laddr == null || laddr.length () <= 0)
		{
			laddr = "255.255.255.255";
		}
		InetAddress dest;
		try
		{
			dest = InetAddress.getByName (laddr);
		}
		catch (final UnknownHostException e3)
		{
			throw new LantronixException ("Can not send to network: " + e3.getMessage());
		}
		DatagramSocket so;
		try
		{
			if (iface != null && iface.length() > 0)
			{
				InetAddress ifAddr;
				try
				{
					ifAddr = InetAddress.getByName (iface);
				}
				catch (final UnknownHostException e2)
				{
					throw new LantronixException ("Can not send via interface: " + e2.getMessage());
				}
				so = new DatagramSocket (port, ifAddr);
			}
			else
			{
				so = new DatagramSocket (port);
			}
		}
		catch (final SocketException e)
		{
			throw new LantronixException ("Can not send to network: " + e.getMessage());
		}
		// Only the first four bytes of query are sent, whatever its length.
		final DatagramPacket p = new DatagramPacket (query, 4, dest, port);
		try
		{
			so.send (p);
		}
		catch (final Exception e4)
		{
			try
			{
				so.close();
				throw new LantronixException ("Can not send to network");
			}
			catch (final Exception e)
			{
				throw new LantronixException ("Can not send to network");
			}
		}
		final long start = System.currentTimeMillis();
		long now;
		try
		{
			// The short 150 ms receive timeout keeps bringing the loop back to its time check, so
			// collection ends about one timeout after duration even when nothing arrives.
			so.setSoTimeout (150);
		}
		catch (final SocketException e)
		{
			so.close();
			throw new LantronixException ("Can not send to network: " + e.getMessage());
		}
		// collect every reply that arrives within the given duration
		for (now = System.currentTimeMillis(); now - start < duration; now = System.currentTimeMillis())
		{
			// A fresh 200-byte buffer is needed for each packet because every DatagramPacket is
			// stored in results; longer datagrams are cut to 200 bytes.
			int size = 200;
			final byte[] pkt = new byte[size];
			final DatagramPacket r = new DatagramPacket (pkt, size);
			try
			{
				so.receive (r);
				results.add (r);
			}
			catch (final SocketTimeoutException ex)
			{
			}
			catch (final IOException e5)
			{
				try
				{
					so.close();
				}
				catch (final Exception ex2)
				{
				}
				throw new LantronixException ("Can not receive from network: " + e5.getMessage());
			}
		}
		so.close();
		return results;
	}

	/**
	 * Returns available when a TCP connect to the reply's sender on port completes within three
	 * seconds, and unknown on a timeout or any other error; the socket is closed right after it
	 * connects.
	 */
	private static String probePort (final DatagramPacket p, final int port)
	{
		String res = "unknown";
		final InetAddress addr = p.getAddress();
		try
		{
			final Socket s = new Socket();
			s.connect (new InetSocketAddress (addr, port), 3000);
			s.close();
			res = "available";
		}
		catch (final SocketTimeoutException ex2)
		{
			res = "unknown";
		}
		catch (final Exception e)
		{
			res = "unknown";
		}
		return res;
	}
}
