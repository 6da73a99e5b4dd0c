/*
 * Sends UDP discovery packets to one fixed host, address and port with a fixed timeout, and hands
 * out request sequence numbers from a per-client counter that starts at a random point.
 */
package unnamed;

import java.io.IOException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Random;

public final class CgateClient {
    private String host;
    private String address;
    private int port;
    private long timeout;
    private int sequence = 0;

    public CgateClient(String host, String address, int port, long timeout) {
        this.host = host;
        this.address = address;
        this.port = port;
        this.timeout = timeout;
        // The first sequence number is random, from 0 up to 0xfffffff minus one.
        sequence = new Random().nextInt(0xfffffff);
    }

    /**
     * Returns the current value and then advances it. When the increment passes Integer.MAX_VALUE
     * and goes negative, counting restarts at 100, so results are never negative.
     */
    public final int nextSequence() {
        int result = sequence;
        sequence++;
        if (sequence < 0) {
            sequence = 100;
        }
        return result;
    }

    /**
     * Host-lookup and socket failures are rethrown as plain IOException with the original
     * exception's text, so callers handle one type.
     */
    public final UdpResponse send(byte[] packet) throws IOException {
        try {
            return CBusCommand.sendDiscovery(host, address, port, packet, timeout);
        } catch (UnknownHostException ex) {
            throw new IOException(ex.toString());
        } catch (SocketException ex) {
            throw new IOException(ex.toString());
        }
    }
}
