/*
 * Static name-to-object registry whose table is created on first use. Only find() is public; every
 * method calls ensureRegistry() first.
 */
package unnamed;

import java.util.Hashtable;

/**
 * Lazily created static registry of objects keyed by name.
 */
public final class ProjectRegistry2
{
	/**
	 * Hashtable is synchronized per call.
	 */
	private static Hashtable<String, ManagedObject> registry = null;

	private static void register( String key, ManagedObject object )
	{
		ensureRegistry();
		registry.put( key, object );
	}
	
	private static void unregister( String name )
	{
		ensureRegistry();
		registry.remove( name );
	}
	
	public static ManagedObject find( String name )
	{
		ensureRegistry();

		return registry.get( name );
	}

	private static void ensureRegistry()
	{
		// The null check and the creation are separate steps, not one atomic step.
		if ( registry == null )
			registry = new Hashtable<String, ManagedObject>();
	}
}
