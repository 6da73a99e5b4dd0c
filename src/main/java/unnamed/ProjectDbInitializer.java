/*
 * Callback that, when its parameter is read, sets the manager's tag database version to the value
 * CGateTagDatabase.getDbVersion returns.
 */
package unnamed;

import com.brinono.cgate.CGateManager;

public final class ProjectDbInitializer extends ParameterCallback {

	private CGateManager manager;

	public ProjectDbInitializer(CGateManager manager) {
		this.manager = manager;
	}

	@Override
	public final void onRead() {
		// set db version
		this.manager.tagDatabaseVersion.value = CGateTagDatabase.getDbVersion();
	}
}
