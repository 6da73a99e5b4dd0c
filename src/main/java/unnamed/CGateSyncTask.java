/*
 * On each onRead, copies the manager's enabled value into manager.serverMode.value, so that
 * parameter mirrors it.
 */
package unnamed;

import com.brinono.cgate.CGateManager;

public final class CGateSyncTask extends ParameterCallback
{
	private CGateManager manager;

	public CGateSyncTask(CGateManager manager)
	{
		super();
		this.manager = manager;
	}

	@Override
	public void onRead()
	{
		this.manager.serverMode.value = manager.enabled;
	}
}
