package unnamed;

import com.brinono.portpower.common.PortPluginException;
import com.brinono.portpower.common.PortSupporters;

/**
 * Singleton holding the port supporters by id: the embedded ones registered by class, and
 * plugins when plugins are enabled.
 */
public final class PortSupporterRegistry {
	private static PortSupporterRegistry instance = null;
	public PortSupporters embedded = new PortSupporters();
	public PortSupporters plugins = new PortSupporters();
	public boolean pluginsEnabled = false;

	/**
	 * Created on the first call. The class lock keeps a single instance.
	 */
	public static synchronized PortSupporterRegistry getInstance() throws PortPluginException {
		if (instance == null) {
			instance = new PortSupporterRegistry();
		}
		return instance;
	}

	/**
	 * Creates the supporter (or the plugin's supporter) of the class and stores it under the id.
	 */
	public final synchronized void register(Class<?> supporterClass, String id) throws PortPluginException {
		Object created;
		try {
			// Any failure, Errors included, becomes PortPluginException. A constructor that cannot
			// be reached fails here too.
			created = supporterClass.getDeclaredConstructor().newInstance();
		} catch (Throwable e) {
			throw new PortPluginException("Unable to load port library " + id + ": " + e);
		}
		// A plugin is replaced by the supporter it hands out. A null supporter then fails the next
		// check.
		if (created instanceof PortPlugin) {
			created = ((PortPlugin) created).getSupporter();
		}
		if (!(created instanceof PortSupporter)) {
			throw new PortPluginException("Not a port library: " + supporterClass.getName());
		}
		// Always stored in embedded, even for a plugin class. plugins and pluginsEnabled are not
		// touched here.
		embedded.put(id, (PortSupporter) created);
	}
}
