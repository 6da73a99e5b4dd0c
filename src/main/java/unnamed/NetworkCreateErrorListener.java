/*
 * Turns each setLabel error text into a 469 "Can not create network" reply on the response given
 * to the constructor. Nothing is queued when that response is null.
 */
package unnamed;

import com.brinono.cgate.cmd.Response;

final class NetworkCreateErrorListener extends ResponseListener {

    private LoadNetworksCommand command;

    public NetworkCreateErrorListener(LoadNetworksCommand command, Response response)
    {
        super(response);
    }

    @Override
    public final void setLabel(String error) {
        if (response != null) {
            response.setPendingReply(469, "Can not create network: " + error);
        }
    }
}
