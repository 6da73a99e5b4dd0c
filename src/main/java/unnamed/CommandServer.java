package unnamed;

import com.brinono.cgate.sys.SysEvent;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

/**
 * Accepts command connections and hands each permitted socket to its own Console thread.
 */
public final class CommandServer extends ConfigurableComponent implements Runnable {

    private ServerSocket serverSocket = null;
    private boolean secure = false;

    public CommandServer(boolean secure) {
        super();
        this.secure = secure;
        if(secure) {
            signature.assign("seccmdint", null, false);
            ObjectRegistry.register("seccmdint", this);
        }
        else {
            signature.assign("cmdint", null, false);
            ObjectRegistry.register("cmdint", this);
        }
    }

    public final void run() {
        String commandPort = ConfigUtil.getConfigValue("command-port", "20023");
        // A non-numeric "command-port" throws here, before the retry loop, so no server is started
        // at all.
        int commandPortNumber = Integer.parseInt(commandPort);
        if(secure)  {
            // Secure servers ignore the configured port and start on port 0.
            commandPortNumber = 0;
        }

        // Have two attempts to start the cmd I/F server,
        // using a fallback port if the first attempt fails
        int tries = 0;
        // tries is bumped in the test, so the body runs with tries 1 then 2. The accept loop never
        // ends normally, so the fallback port is used only after the first attempt throws.
        while(tries++ < 2) {
            if(tries == 2) {
                if(secure)  {
                    commandPortNumber = 10;
                }
                else {
                    commandPortNumber = 20033;
                }
            }
            // open a server socket for command connections
            try {
                serverSocket = ServerSockets.createServerSocket2(commandPortNumber, secure);
                Socket socket;
                while (true) {
                    socket = serverSocket.accept();
                    // Read on every connection, so a changed host list applies to the next accept
                    // without a restart.
                    String hostList = ConfigUtil.getConfigValue("accept-connections-from", "all");
                    if(!hostList.equalsIgnoreCase("all")) {
                        boolean permit = false;
                        // Entries are space-separated names or addresses, resolved anew for each
                        // connection; any one match permits the host.
                        StringTokenizer tokens = new StringTokenizer(hostList, " ", false);
                        InetAddress ia =socket.getInetAddress();
                        while(tokens.hasMoreTokens()) {
                            try {
                                if(ia.equals(InetAddress.getByName(tokens.nextToken()))) {
                                    permit = true;
                                }
                            } catch(UnknownHostException uhe) {
                                // an unresolvable entry cannot match this host
                            }
                        }
                        if(!permit) {
                            SysEvent.log(5, 806,
                                        this.signature,
                                        "Host: " + ia.toString() + " " +
                                        (secure?"secure":"") +
                                        " command connection refused.");
                            try {
                                socket.close();
                            } catch(IOException ioe) {
                                // nothing more to do with a refused connection
                            }
                            // A refused socket gets no Console, so it is neither registered nor
                            // counted.
                            continue;
                        }
                    }
                    Console cs = new Console(socket);
                    // start a new thread for this socket
                    Thread ct = new Thread(cs, "CommandInterface.interpreter");
                    ct.setPriority(4);
                    ct.start();
                }
            } catch(Exception e2) {
                // After the second failure run returns and no command server is left listening.
                SysEvent.log(1, 912,
                        this.signature, "Can't open " +
                        (secure ? "secure" : "") +
                        " command interface server on port: " +
                        Integer.toString(commandPortNumber) +
                        " (" + e2.getMessage() + ")");
            }
        }
    }

    // adjusted by Console.run()
    private static int activeCount = 0;

    /**
     * add an integer to the number of open command
     * connections. Use a negative parameter to indicate
     * the closing of a connection.
     *
     * @param count number of connections to add to overall count
     */
    public static void adjustActiveCount(int count) {
        // Console adds 1 for sessions with access level 7 or more and subtracts 1 at exit under
        // the same test.
        activeCount += count;
    }

    public static int getActiveCount() {
        return activeCount;
    }
}
