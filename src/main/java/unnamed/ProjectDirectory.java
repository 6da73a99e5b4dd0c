package unnamed;

import java.io.File;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Handle resolving of project file names.
 * Entries of the project path are separated by ';'.
 *
 * Template substitutions:
 *		%USERHOME%		= user.home
 *		%PROJECT%		= name of current project
 */
public final class ProjectDirectory
{
	// Constant strings
	private static String USER_HOME_TOKEN = "%USERHOME%";
	private static String PROJECT_TOKEN = "%PROJECT%";

	private static String XML_EXTENSION = "xml";
	private static String PATH_TOKENS = ";";
	private static String SLASH = "/";
	
	public String path = ""; // the project path as given
	public ArrayList<File> paths = null; // existing directories matched by the project path

	public ProjectDirectory( String p )
	{
		path = p;
		paths = parsePaths( this.path );
	}

	public static String stripXmlExtension( String name )
	{
		// The result is always upper-cased, even without an extension: "home.xml" and "Home" both
		// give "HOME".
		String x = name.toUpperCase();
		String xmlExt = "." + XML_EXTENSION.toUpperCase();

		// see if extension present
		if ( x.endsWith( xmlExt ) )
			return x.substring( 0, x.length() - XML_EXTENSION.length() - 1 );

		// return string as is.
		return x;		
	}
	
	/**
	 * The check ignores case, so "a.XML" is returned as is. Otherwise ".xml" is appended: "a"
	 * gives "a.xml".
	 */
	public static String addXmlExtension( String name )
	{
		String xmlExt = "." + XML_EXTENSION.toLowerCase();

		// see if extension already present
		if ( name.toLowerCase().endsWith( xmlExt ) )
			return name;

		// return string suffixed.
		return name + xmlExt;
	}

	/**
	 * Return the java user home properly with all backslashes converted to forward slashes.
	 */
	private static String userHome()
	{
		String home = System.getProperty( "user.home" );
		return home.replaceAll( "\\\\", SLASH );
	}
	
	/**
	 * Substitute user home into the string.
 	 */
	private String expandUserHome( String text )
	{
		String userhome = System.getProperty( "user.home" );
		// Backslashes must be gone before the home is used as a replaceAll replacement, where a
		// backslash is read as an escape.
		userhome = userhome.replaceAll( "\\\\", SLASH );
		return text.replaceAll( USER_HOME_TOKEN, userhome );
	}

	private File[] listFilesIn( String dir )
	{
		File file = new File( dir );

		if ( file.isDirectory() )
			return file.listFiles( new DirectoryFilter( this ) );

		return null;
	}

	/**
	 * Expands the first token into one entry per subdirectory of the text before it, recursing for
	 * later tokens. For example, "/p/%PROJECT%/data" with subdirectories a and b gives "/p/a/data"
	 * and "/p/b/data". Text without a token comes back alone.
	 */
	private ArrayList<String> expandProjectToken( String text, String project )
	{
		ArrayList<String> list = new ArrayList<String>();
		int index = text.indexOf( project );
		String base, head, tail;

		if ( index == -1 )
		{
			// no token, return as is.
			list.add( text );
			return list;
		}

		// Any exception ends the expansion quietly. A head that is not a directory gives an empty
		// list.
		try
		{
			head = text.substring( 0, index );
			tail = text.substring( index + project.length(), text.length() );

			File f = null;
			base = head;
			File[] files = null;
	
			if ( ( f = new File( base ) ).isDirectory() )
				files = f.listFiles( new DirectoryFilter( this ) );

			if ( files != null )
			{
				for ( int i = 0; i < files.length; i++ )
				{
					list.addAll( expandProjectToken( files[ i ].getPath() + tail, project ) );
				}
			}
		}
		catch ( Exception e )
		{
			// fall through
		}

		return list;
	}

	/**
	 * Entries that do not exist as directories after expansion are dropped silently.
	 * StringTokenizer also skips empty entries.
	 */
	private ArrayList<File> parsePaths( String p )
	{
		ArrayList<File> list = new ArrayList<File> ();
		StringTokenizer st = new StringTokenizer( p, PATH_TOKENS );

		// for each path
		while ( st.hasMoreTokens() )
		{
			// fill in USERHOME
			String x = (String)st.nextToken();
			x = expandUserHome( x );

			// resolve all %PROJECT% paths
			ArrayList<String> projects = expandProjectToken( x, PROJECT_TOKEN );
			
			for ( int m = 0; m < projects.size(); m++ )
			{
				File f = new File( (String)projects.get( m ) );
				if ( f.isDirectory() )
					list.add( f );
			}
		}

		return list;
	}

	/**
	 * Entries holding %PROJECT% are tried first, in order. With insistOnMatch, an entry counts
	 * only if it holds <name>.xml; otherwise the first such entry wins unchecked.
	 * returnDirectoryOnly cuts the path after the last token, so "/p/%PROJECT%/cfg" for HOME gives
	 * "/p/HOME".
	 */
	private File resolveProjectFile( String paths, String projectName, boolean insistOnMatch, boolean returnDirectoryOnly )
	{
		String[] stringPaths = paths.split( PATH_TOKENS );
		
		for ( int m = 0; m < stringPaths.length; m++ )
		{
			String p = (String)stringPaths[ m ];
			p = expandUserHome( p );

			if ( p.contains( PROJECT_TOKEN ) )
			{
				String x = p.replaceAll( PROJECT_TOKEN, projectName );
				File f = new File( x );

				String y = p.substring( 0, p.lastIndexOf( PROJECT_TOKEN ) + PROJECT_TOKEN.length() ); // add the token length as well
				y = y.replaceAll( PROJECT_TOKEN, projectName );
				File nonexistent = new File( y );

				// first match will do, doesn't need to exist.
				if ( insistOnMatch == false )
				{
					if ( returnDirectoryOnly )
						return nonexistent;
						
					return f;
				}
				
				// need to see if project exists
				File projectFile = new File( x + SLASH + addXmlExtension( projectName ) );
				if ( projectFile.exists() )
				{
					if ( returnDirectoryOnly )
						return nonexistent;
						
					return f;
				}
			}
		}
		
		// now try for any otherthing (ie one without a %PROJECT% entry)
		// only go this far though if an exact file must be found.
		if ( insistOnMatch )
		{
			for ( int m = 0; m < stringPaths.length; m++ )
			{
				String p = (String)stringPaths[ m ];
				p = expandUserHome( p );

				if ( p.contains( PROJECT_TOKEN ) == false )
				{
					String x = p;
					
					File f = new File( x );
					File g = new File( x + SLASH + addXmlExtension( projectName ) );
					if ( g.exists() )
						return f;
				}
			}

			// fail
			return null;
		}
		else
		{
			// return first specified path.
			if ( stringPaths.length > 0 )
			{
				// Reached only when no entry holds %PROJECT%, so this is the first plain entry
				// with the user home expanded.
				String x = stringPaths[ 0 ]; 
				x = expandUserHome( x );
				File f = new File( x );
				return f;
			}
			else
				return null;
		}
	}

	// Returns the directory of the first %PROJECT% entry that
	// holds the project file, or null.
	private File findProjectDirectory( String paths, String projectName )
	{
		String[] stringPaths = paths.split( PATH_TOKENS );
		
		for ( int m = 0; m < stringPaths.length; m++ )
		{
			String p = (String)stringPaths[ m ];
			p = expandUserHome( p );

			if ( p.contains( PROJECT_TOKEN ) )
			{
				String x = p.replaceAll( PROJECT_TOKEN, projectName );

				File nonexistent = null;
				// need to see if project exists
				File projectFile = new File( x + SLASH + addXmlExtension( projectName ) );
				if ( projectFile.exists() )
				{
					String y = p.substring( 0, p.lastIndexOf( PROJECT_TOKEN ) + PROJECT_TOKEN.length() ); // add the token length as well
					y = y.replaceAll( PROJECT_TOKEN, projectName );
					nonexistent = new File( y );

					return nonexistent;					
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Never checks existence. Returns the first token entry with the name filled in, or else the
	 * first entry.
	 */
	public File locateProjectFile( String name )
	{
		return resolveProjectFile( path, name, false, false );
	}

	/**
	 * Prefers a directory that really holds the project file, and falls back to the unchecked
	 * guess.
	 */
	public File locateProjectFileOrDefault( String name )
	{
		File f = resolveProjectFile( path, name, true, false );
		if ( f != null )
			return f;

		return locateProjectFile( name );// do the basic function, finds any suitable directory.
	}

	/**
	 * Returns the project's directory, cut after the token. allowAny permits an unchecked guess
	 * when no file is found.
	 */
	public File resolveFile( String name, boolean allowAny )
	{
		File f = resolveProjectFile( path, name, true, true );
		if ( f != null )
			return f;

		if ( allowAny )
			return resolveProjectFile( path, name, false, true );

		return null;
	}

	/**
	 * Only %PROJECT% entries count here. A project file under a plain entry does not make this
	 * return true.
	 */
	public boolean projectExists( String name )
	{
		String paths = path;
		String projectName = name;
		
		String[] stringPaths = paths.split( PATH_TOKENS );
		
		for ( int m = 0; m < stringPaths.length; m++ )
		{
			String p = (String)stringPaths[ m ];
			p = expandUserHome( p );

			if ( p.contains( PROJECT_TOKEN ) )
			{
				String x = p.replaceAll( PROJECT_TOKEN, projectName );

				File nonexistent = null;
				// need to see if project exists
				File projectFile = new File( x + SLASH + addXmlExtension( projectName ) );
				if ( projectFile.exists() )
				{
					String y = p.substring( 0, p.lastIndexOf( PROJECT_TOKEN ) + PROJECT_TOKEN.length() ); // add the token length as well
					y = y.replaceAll( PROJECT_TOKEN, projectName );
					nonexistent = new File( y );

					return true;					
				}
			}
		}
		
		return false;
	}

	public String getPath()
	{
		return path;
	}
	
	/**
	 * path and paths must change together, so paths is re-parsed from the new value.
	 */
	private void setPath( String p )
	{
		path = p;
		paths = parsePaths( p );
	}
	
	public ArrayList<File> getDirectories()
	{
		return paths;
	}

	public ArrayList<File> listProjectFiles()
	{
		ArrayList<File> list = new ArrayList<File>();

		// Uses the directories found when the path was parsed. Any that have since disappeared are
		// skipped by the isDirectory check.
		for ( int i = 0; i < paths.size(); i++ )
		{
			File f = (File)paths.get( i );

			if ( f.isDirectory() )
			{
				File[] files = f.listFiles( new XmlFileFilter() );
				for ( int q = 0; q < files.length; q++ )
				{
					f = (File)files[ q ];
					if ( f.isFile() )
						list.add( f );
				}
			}
		}

		return list;
	}
}
