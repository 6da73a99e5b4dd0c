package unnamed;

import com.brinono.cgate.CGateManager;

/**
 * Callback task that stores the current clock time on the manager.
 */
public final class ClockSyncTask extends ParameterCallback
{

	private CGateManager manager;

	/**
	 * Creates a new callback task for the given manager.
	 */
	public ClockSyncTask(CGateManager manager)
	{
		super();
		this.manager = manager;
	}

	/**
	 * Records the current clock time.
	 */
	@Override
	public final void onRead()
	{
		// Overwrites the stored time on every read; nothing is accumulated.
		manager.prerelease.value = Clock.isPrerelease();
	}
}
