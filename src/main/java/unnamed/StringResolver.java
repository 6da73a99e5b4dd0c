/*
 * Declares findValue and findKey, each mapping one string to another.
 */
package unnamed;

public interface StringResolver
{
	public String findValue( String key );
	public String findKey( String value );
}
