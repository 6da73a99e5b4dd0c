/*
 * Base for commands that send one unit command and wait for a reply, with response matching and
 * verification turned off in the matcher base.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusCommandException;

public abstract class ResponseCommand extends ResponseMatcher {
    public ResponseCommand(CBusUnitInfo network) {
        super(network);
        super.matchEnabled = false;
        verifyEnabled = false;
    }

    /**
     * The payload length comes from payloadValues.length, retryCount is set to 0 before execute,
     * and zero responses afterwards throw "No response."
     */
    protected final void sendCommand(AccessToken accessToken, int unit, int command, int[] payloadValues) throws CBusCommandException {
        // This allows us to send a command synchronously with a response.
        UnitCommand what = new UnitCommand();
        what.accessToken = accessToken;
        what.setNetwork(network);
        what.sendCommandWithData(unit, command, 0, payloadValues, payloadValues.length);
        what.retryCount = 0;
        what.execute();
        if (what.getResponseCount() == 0) {
            throw new CBusCommandException("No response.");
        }
    }
}
