package unnamed;

/**
 * Plug-in address translator consulted by AddressResolver before it walks the object tree.
 */
public interface Resolver
{
	/**
	 * Returns the object addresses the given address stands for in the project, or null when
	 * this resolver does not know it.
	 */
	public String[] resolve( String project, String address );
}
