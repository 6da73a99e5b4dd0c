package unnamed;

import com.brinono.cgate.sys.expose.MethodException;
import com.brinono.cgate.sys.expose.ParameterException;
import com.brinono.cgate.sys.expose.ParameterOperationFailedException;

import java.util.StringTokenizer;

/**
 * ParameterCallback - Parameter callback object
 * 
 */
public class ParameterCallback {

    /**
     * Callback invoked on set operation. Override as desired.
     *
     */
    public void onWrite ()
            throws ParameterException {
    }

    /**
     * Callback invoked on get operation.
     */
    public void onRead ()
            throws ParameterOperationFailedException {
    }

    /**
     * Callback invoked when an exposed method is executed. Returns an
     * unsuccessful result unless overridden.
     *
     */
    public MethodResult execute (
            StringTokenizer _at, ResponseListener _rl)
            throws MethodException {
        // A subclass that does not override this method makes every invocation report failure,
        // with no messages.
        return new MethodResult(false);
    }
}
