package unnamed;

import com.brinono.cgate.sys.expose.ParameterNotFoundException;
import com.brinono.cgate.sys.expose.ParameterSecurityException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

/**
 * ParameterRegistry implementation accessing System properties
 */
public final class SystemParameters extends ParameterRegistry
{
	@Override
	public String getValue( String name, int requiredLevel )
		throws ParameterNotFoundException, ParameterSecurityException
	{
		// Reads need level 2 or higher. Lower levels are refused before the property is looked up.
		if ( requiredLevel < 2 )
		{
			throw new ParameterSecurityException();
		}

		String value = System.getProperty( name );

		if ( value == null )
		{
			throw new ParameterNotFoundException( "Parameter " + name + " not found" );
		}

		return value;
	}

	@Override
	public void setValue( String name, String value, int requiredLevel )
		throws ParameterSecurityException
	{
		// System properties are read-only here, and every write is refused whatever the level.
		throw new ParameterSecurityException();
	}

	@Override
	public String getParameterNames()
	{
		String result = "";

		Enumeration<String> names = getSortedNames();

		while ( names.hasMoreElements() )
		{
			// Names come in sorted order separated by ", ", with none trailing: "a, b, c". With no
			// properties the result is an empty string.
			result += (String)names.nextElement();

			if ( names.hasMoreElements() )
			{
				// comma separator
				result += ", ";
			}
		}

		return result;
	}

	/**
	 * Return a sorted enumeration of parameter names
	 */
	@Override
	public Enumeration<String> getSortedNames()
	{
		// Populate list with names
		List<String> list = new ArrayList<>();

		// propertyNames also yields names from the properties' defaults. A key that is not a
		// String fails the cast with ClassCastException.
		for ( Enumeration<?> e = System.getProperties().propertyNames(); e.hasMoreElements(); )
		{
			list.add( (String)e.nextElement() );
		}

		// sort the list
		list.sort(null);
		
		// convert list to enumeration
		return Collections.enumeration( list );
	}

	/**
	 * Returns array of help strings describing parameters
	 */
	@Override
	public String[] getParameterDescriptions()
	{
		// set up array
		String[] result = new String[ System.getProperties().size() ];

		// sort the list of parameter names
		Enumeration<String> names = getSortedNames();

		// Descriptions follow the same sorted order as getSortedNames.
		int count = 0;

		// loop through
		while ( names.hasMoreElements() )
		{
			// fetch each parameter
			String name = (String)names.nextElement();

			// and add to the array
			result[ count++ ] = name + " - system parameter";
		}

		return result;
	}
}
