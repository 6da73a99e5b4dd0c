package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.cbus.core.CBusUnit;
import com.brinono.cgate.cbus.net.CBusBridgeNetwork;

/**
 * Check the state of the channels.
 */
public class ChannelState {

    /**
     * A constant for invalid.
     */
    private static final int STATE_INVALID = -1;

    /**
     * New.
     */
    private static final int STATE_NEW = 0;

    /**
     * Active.
     */

    private static final int STATE_ON = 1;

    /**
     * Waiting.
     */
    private static final int STATE_WAITING = 2;

    /**
     * Pending.
     */
    private static final int STATE_PENDING = 3;

    /**
     * The unit has been sent something.
     */
    private static final int STATE_SENT = 4;

    /**
     * STATE_DONE.
     */
    private static final int STATE_DONE = 5;

    /**
     * A command failed.
     */
    private static final int STATE_FAILED = 6;

    /**
     * The channel address.
     */
    private int address;

    /**
     * The current state.
     */
    private int state;

    /**
     * The short name.
     */
    private String name;

    /**
     * The long name.
     */
    private String title;

    /**
     * The description.
     */
    private String summary;

    /**
     * The NetworkDiscoverer this Object is associated with.
     */
    NetworkDiscoverer owner;

    public ChannelState() {}

    /**
     * send a command, either to a network or to a network on a bridge.
     *
     * @param handler
     * @param address
     * @param cmd
     */
    public static void sendCommand(NetworkHandler handler, int address, CBusCommand cmd) {

        // Depends on what kind of unit we're started with.
        CBusBaseNetwork currentNetwork = null;

        // An active handler routes through the bridge unit's parent network; any other network
        // type stops here without sending.
        if (handler.isActive()) {

            CBusBaseNetwork network = handler.getParentNetwork();

            if (network instanceof CBusBridgeNetwork) {

                CBusBridgeNetwork ag = (CBusBridgeNetwork) network;

                NetworkHandler hostBridgeUnit = ag.bridgeUnit;

                if (hostBridgeUnit != null) {
                    currentNetwork = hostBridgeUnit.getParentNetwork();
                } else {
                    return;
                }
            } else {
                return;
            }
        } else {
            // An inactive handler sends on its own network.
            currentNetwork = handler.getNetwork();
        }

        if (currentNetwork == null) {
            return;
        }

        int[] applicationIds = handler.getApplications();

        // Only for the wildcard (255) or a matching id.
        if (applicationIds[0] == 255 || applicationIds[0] == address || applicationIds[1] == address) {

            // Should we send this command?
            if (handler.hasPathFlag()) {
                // An enabled handler sends here, and a ready handler may send the same command
                // again at the end, so a handler that is both enabled and ready sends it twice.
                currentNetwork.processDecodedResponse(cmd, -1);
            }

            int index = handler.getHopCount();

            int[] addresses = handler.getPathHops();

            // Are we ready?
            if (handler.hasTunnelPath()) {
                // Follow the route through the bridges before sending.
                for (int i = 0; i < index; i++) {

                    CBusUnit unit = currentNetwork.getUnit(addresses[i]);

                    if (unit instanceof NetworkHandler) {

                        NetworkHandler networkHandler = (NetworkHandler) unit;

                        // Cleared so that a hop which yields no network ends the send at the check
                        // below.
                        currentNetwork = null;

                        if (networkHandler.isActive()) {
                            CBusBaseNetwork network2 = networkHandler.getParentNetwork();

                            if (network2 instanceof CBusBridgeNetwork) {
                                CBusBridgeNetwork ag = (CBusBridgeNetwork) network2;

                                NetworkHandler hostBridgeUnit = ag.bridgeUnit;

                                if (hostBridgeUnit != null) {
                                    currentNetwork = hostBridgeUnit.getParentNetwork();
                                } else {
                                    return;
                                }
                            } else {
                                return;
                            }
                        } else {
                            currentNetwork = ((NetworkHandler) unit).getNetwork();
                        }
                        if (currentNetwork == null) {
                            return;
                        }
                    } else {
                        return;
                    }
                }

                // Sends on the network reached at the last hop, or on the starting network when
                // index is 0.
                currentNetwork.processDecodedResponse(cmd, -1);
            }
        }
    }

    /**
     * Constructor.
     *
     * @param owner
     * @param address
     */
    public ChannelState(NetworkDiscoverer owner, int address) {

        // A new instance starts as invalid rather than new; reset() is what moves it to STATE_NEW.
        // The owner argument is not stored.
        this.state = STATE_INVALID;

        this.address = address;
    }

    /**
     * Get the channel number.
     *
     * @return address the channel number.
     */
    public int getAddress() {

        return address;
    }

    public boolean isDone() {

        if (state == STATE_DONE) {
            return true;
        }

        return false;
    }

    public boolean isWaiting() {

        if (state == STATE_WAITING) {
            return true;
        }
    
        return false;
    }

    public void setDone() {

        state = STATE_DONE;
    }

    public void setWaiting() {

        state = STATE_WAITING;
    }

    public boolean isActive() {

        if (state == STATE_ON) {
            return true;
        }

        return false;
    }

    public boolean isFailed() {

        if (state == STATE_FAILED) {
            return true;
        }

        return false;
    }

    public void setActive() {

        state = STATE_ON;
    }

    public void setFailed() {

        state = STATE_FAILED;
    }

    /**
     * STATE_DONE counts as busy as well as done.
     */
    public boolean isBusy() {

        if (state == STATE_PENDING || state == STATE_SENT || state == STATE_DONE) {
            return true;
        }

        return false;
    }

    public void setPending() {

        state = STATE_PENDING;
    }

    public void setSent() {

        state = STATE_SENT;
    }

    public boolean isNew() {

        if (state == STATE_NEW) {
            return true;
        }

        return false;
    }

    /**
     * Returns to STATE_NEW, not STATE_INVALID.
     */
    public void reset() {

        state = STATE_NEW;
    }

    public void setDetails(String name, String title, String desc) {

        this.name = name;
        this.title = title;
        this.summary = desc;
    }

    /**
     * Get the short name.
     *
     * @return short name.
     */
    public String getName() {

        return name;
    }

    /**
     * Get the long name.
     *
     * @return long name.
     */
    public String getTitle() {

        return title;
    }

    /**
     * Get the description of the object.
     *
     * @return description of the object.
     */
    public String getSummary() {

        return summary;

    }
}
