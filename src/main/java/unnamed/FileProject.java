/*
 * Loads a project from a file-based tag database. It resolves an explicit URL or the project's
 * default file, then loads tags, config, networks and network configs in that order, and records
 * the start time. The database field is shared with the provider getters, initTagDatabase and the
 * config save/reload pair onStart/onStop. shutdown() stops the project and then releases the
 * database.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.project.Project;
import com.brinono.cgate.project.ProjectException;
import com.brinono.cgate.project.ProjectTagUpdateException;
import com.brinono.cgate.tag.TagException;
import com.brinono.cgate.tag.TagUpdateException;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Date;

public final class FileProject extends Project implements ConfigProvider
{
	String fileName = null;
	
	CGateTagDatabase database = null;

	public FileProject( String baseName )
	{
		super( baseName );
	}

	/**
	 * Releases the tag database.
	 */
	@Override
	public void getMethodTable()
	{
		// Resets the current database before dropping the reference, so a later onInit or
		// initTagDatabase starts from a new instance.
		if ( database != null )
			database.reset();

		database = null;
	}

	public final void passThrough(	String value	)
	{
		fileName = value;
	}

	public String getStartTime()
	{	
		return fileName;
	}

	@Override
	public synchronized void onInit( String source ) throws ProjectException
	{
		String filename = source;

		// Works on a local copy so the fields stay unchanged if any loading step throws.
		CGateTagDatabase database2 = database;

		try
		{
			if ( database2 == null )
				database2 = CGateTagDatabase.create();

			// Signature and project address are set before loading, so the database is stamped
			// even when it is reused.
			database2.signature = signature;
			database2.projectAddress = name3;

			// resolve URL
			URL fileURL;
			// A given filename must parse as a full URL; with null, the default file for name3 is
			// located through ProjectFileTools.
			if ( filename != null )
			{
				try
				{
					fileURL = new URL( filename );
				}
				catch ( MalformedURLException e )
				{
					throw new ProjectException( "Can't parse filename: " + filename );
				}
			}
			else
			{
				try
				{
					fileURL = ProjectFileTools.resolveProjectFile( name3 ).toURI().toURL();
				}
				catch ( Exception e )
				{
					throw new ProjectException( "Can't access file: " + e.getMessage() );
				}
			}

			// load from file
			database2.loadNamedUrl( name3, fileURL );

			// load config
			database2.loadConfig( context );
		}
		catch ( TagException e2 )
		{
			throw new ProjectException( e2.getMessage() );
		}

		// The fields are assigned only after tags and config have loaded.
		fileName = filename;
		database = database2;

		// Networks are loaded before their configs, because loadNetworkConfigs applies them to the
		// project just loaded.
		networkManager.loadNetworks();

		try
		{
			database.loadNetworkConfigs( database.getInstallation().getProject(), this );
		}
		catch ( TagException e )
		{
			throw new ProjectException( "Error loading network configs: " + e.getMessage() );
		}

		// The start time is set only when every step has succeeded.
		startTime = new Date();
	}

	/**
	 * Does the same steps as onInit but without synchronization.
	 */
	private void loadFromFile( String filename ) throws ProjectException
	{
		CGateTagDatabase database2 = database;

		try
		{
			if ( database2 == null )
				database2 = CGateTagDatabase.create();

			database2.signature = signature;
			database2.projectAddress = name3;

			// resolve URL
			URL fileURL;
			if ( filename != null )
			{
				try
				{
					fileURL = new URL( filename );
				}
				catch ( MalformedURLException e )
				{
					throw new ProjectException( "Can't parse filename: " + filename );
				}
			}
			else
			{
				try
				{
					fileURL = ProjectFileTools.resolveProjectFile( name3 ).toURI().toURL();
				}
				catch ( Exception e )
				{
					throw new ProjectException( "Can't access file: " + e.getMessage() );
				}
			}

			database2.loadNamedUrl( name3, fileURL );
			database2.loadConfig( context );
		}
		catch ( TagException e2 )
		{
			throw new ProjectException( e2.getMessage() );
		}

		fileName = filename;
		database = database2;
		networkManager.loadNetworks();
		
		try
		{
			database.loadNetworkConfigs( database.getInstallation().getProject(), this );
		}
		catch ( TagException e )
		{
			throw new ProjectException( "Error loading network configs: " + e.getMessage() );
		}

		startTime = new Date();
	}

	@Override
	public void shutdown()
	{
		// stop() runs first, and getMethodTable() runs last because it resets and drops the
		// database.
		stop();

		getPropertyTable();
		getMethodTable();
	}

	@Override
	public CGateTagDatabase getTagDatabase()
	{
		return database;
	}
	

	@Override
	public void setTagDatabase( CGateTagDatabase db )
	{
		database = db;
	}
	
	/**
	 * Creates a fresh tag database for this project.
	 */
	@Override
	public void initTagDatabase()
	{
		// Always builds a new database and replaces any existing one without resetting it.
		CGateTagDatabase db = CGateTagDatabase.create();
		db.signature = signature;
		db.projectAddress = name3;
		db.initialise( name3 );
		database = db;
	}
	
	
	private void applyNetwork( CBusBaseNetwork network )
	{
		if ( database != null )
		{
			try
			{
				database.syncNetwork( network, null, false, false );
			}
			catch ( TagUpdateException e )
			{
				new ProjectTagUpdateException( e.getMessage() );
			}
		}
	}
	
	@Override
	public void onStart() throws ProjectException
	{
		CGateTagDatabase tagDatabase = database;
		// Fails before touching context, so the parameters are not cleared when there is no
		// database.
		if ( tagDatabase == null ) throw new ProjectException( "No database to save into" );

		try
		{
			// Saves context, clears its parameters, then reloads them through onStop, so the
			// values afterwards come from the database.
			tagDatabase.saveConfig( context );
			context.parameters.clear();
			
			onStop();
		}
		catch ( TagException e )
		{
			throw new ProjectException( e.getMessage() );
		}
	}
	
	@Override
	public void onStop() throws ProjectException
	{
		CGateTagDatabase tagDatabase = database;
		
		if ( tagDatabase == null ) throw new ProjectException( "No database to save into" );
		
		try
		{
			// Overwrites context parameters with the values held in the database.
			tagDatabase.loadConfig( context );
		}
		catch( TagException e )
		{
			throw new ProjectException( e.getMessage() );
		}
	}

}
