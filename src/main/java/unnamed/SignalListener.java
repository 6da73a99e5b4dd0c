/*
 * Event listener with a single no-argument callback, onStateChanged.
 */
package unnamed;

import java.util.EventListener;

public interface SignalListener extends EventListener
{
	public void onStateChanged();
}
