package unnamed;

/**
 * A loadable port library that hands out its port supporter.
 */
public interface PortPlugin {
	/**
	 * The registry stores this supporter in place of the plugin object.
	 */
	PortSupporter getSupporter();
}
