package unnamed;

import com.brinono.cgate.CGateManager;

/**
 * Parameter callback that refreshes the k-count value from the active count on read.
 */
public final class KCountSupplier extends ParameterCallback
{
	private CGateManager manager = null;

	public KCountSupplier( CGateManager manager )
	{
		this.manager = manager;
	}

	@Override
	public final void onRead()
	{
		// Refreshed on every read, so a read sees the active count at that moment rather than a
		// stored value.
		manager.kCount.value = Integer.toString( CommandServer.getActiveCount() );
	}
}
