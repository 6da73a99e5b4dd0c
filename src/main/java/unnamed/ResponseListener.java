package unnamed;

import com.brinono.cgate.cmd.Response;

// ResponseListener: a ParameterNode that writes its output to a Response.
public class ResponseListener extends ParameterNode
{
    public Response response; // The Response object to receive pending replies.

    // ResponseListener: passes the unit info to the ParameterNode superclass.
    public ResponseListener(CBusUnitInfo unitInfo)
    {
        super(unitInfo);
    }

    // ResponseListener: stores the Response object and initialises owner from it.
    public ResponseListener(Response response)
    {
        // No unit info is given. The owner comes from the response when there is one.
        super(null);
        this.response = response;
        if (response != null)
        {
            owner = response.createResultInfo();
        }
    }

    // setLabel: outputs the given text to the client as a 120 reply.
    @Override
    public void setLabel(String newLabel)
    {
        if (response != null)
        {
            // The 120 reply is only queued. finishResponse sends it.
            response.setPendingReply(120, newLabel);
        }
    }

    // finishResponse: send the pending replies.
    public final void finishResponse()
    {
        if (response != null)
        {
            response.sendPendingReply();
        }
    }

    // isHidden: returns True if a stop was requested on the response.
    @Override
    public final boolean isHidden()
    {
        if (response != null)
        {
            return response.stopRequested;
        }

        // With no response, visibility falls back to the superclass.
        return super.isHidden();
    }

    // markResponseDone: requests a stop on the response; returns false if
    // there is no response.
    public final boolean markResponseDone()
    {
        if (response != null)
        {
            // Sets the response's stop flag, which isHidden then reports as true.
            response.stopRequested = true;
            return true;
        }
        return false;
    }
}
