package unnamed;

import java.util.Vector;

/**
 * A MethodResult records the results of a method invocation.
 */
public final class MethodResult {

    /**
     * Indicates whether method succeeded or failed.
     */
    public boolean success = false;

    /**
     * Records zero or more human readable messages.
     */
    public Vector<String> messages;

    /**
     * Constructor that allows initialisation of success.
     */
    public MethodResult (final boolean _success) {
        // Messages stays null with this constructor; getMessage handles that case.
        success = _success;
    }

    /**
     * Constructor that allows intialisation of message.
     */
    public MethodResult (final String _message) {
        super();
        // A message result is always a failure result.
        success = false;
        messages = new Vector<String>();
        messages.add(_message);
    }

    /**
     * Returns the message in human-readable string form.
     * 
     * @return The first message in the messages vector, or an empty string if
     *         no message.
     */
    public final String getMessage () {
        if (messages != null) {
            // A non-null but empty vector throws ArrayIndexOutOfBoundsException here; only null
            // gives an empty string.
            return messages.get(0);
        }
        return "";
    }
}
