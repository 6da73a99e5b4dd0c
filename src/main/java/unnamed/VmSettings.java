/*
 * Registers itself as "vm" and exposes JVM system properties through SystemParameters.
 */
package unnamed;

/**
 * Global VM parameter group
 */
public final class VmSettings extends ConfigurableComponent
{
	public VmSettings()
	{
		ObjectRegistry.register( "vm", this );		
		signature.assign( "vm", null, false );

		properties = new SystemParameters();
	}
}
