package unnamed;

/**
 * Optional hook on a network that is told about every command the receiver finishes with,
 * while it is active.
 */
public final class CommandMonitor {
	/** Receives the finished commands. */
	public interface Handler {
		void commandCompleted(HexUtil command);
	}

	public boolean active = false;
	public Handler handler;

	public CommandMonitor(Handler handler) {
		this.handler = handler;
		// A monitor built with a null handler starts inactive.
		this.active = handler != null;
	}
}
