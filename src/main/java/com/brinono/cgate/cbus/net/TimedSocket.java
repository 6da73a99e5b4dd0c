/*
 * Connects a TCP socket within a time limit by starting a ConnectThread and polling its socket and
 * error fields until one is set or the limit passes. connectToHost resolves the host name first,
 * and main is a manual test.
 */
package com.brinono.cgate.cbus.net;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.Socket;

import unnamed.ConnectThread;

public class TimedSocket {

	/* rate of sleep within interval */
	private static final int POLL_INTERVAL_MS = 100;

	private static Socket connect(InetAddress host, int port, int timeoutMS)
	/* make a connection guaranteed to fail after awhile */
	throws IOException {
		int loop;

		ConnectThread ct = new ConnectThread(host, port);
		ct.start();
		loop = 0;
		// The fields are checked every 100 ms while the slept total is at most timeoutMS, so 5000
		// gives 51 checks and about 5.1 s before InterruptedIOException. Interrupts during sleep
		// are ignored, and an error from the thread is rethrown unchanged.
		do {
			if (ct.socket != null)
				return ct.socket;
			if (ct.error != null)
				throw ct.error;
			try {
				Thread.sleep(POLL_INTERVAL_MS);
			} catch (InterruptedException ie) {
			}
			loop += POLL_INTERVAL_MS;
		} while (loop <= timeoutMS);

		throw new InterruptedIOException("Could not connect for "
				+ timeoutMS + " milliseconds");
	}

	static Socket connectToHost(String host, int port, int timeoutMS)
	/* make a connection guaranteed to fail after awhile */
	throws IOException {
		InetAddress hostName = InetAddress.getByName(host);

		return (connect(hostName, port, timeoutMS));

	}

	/*--------------------------------------------------------------------------
	  test main
	---------------------------------------------------------------------------*/
	public static void main(String[] arg) {
		Socket s;
		try {
			int timeoutMS = 5000;
			int port = 80;
			String host = "192.168.0.3";
			InetAddress addr = InetAddress.getByName(host);
			s = TimedSocket.connect(addr, port, timeoutMS);
			s.close();

			System.out.println("connected");
		} catch (IOException e) {
			System.out.println("time out");
		}
	}
}
