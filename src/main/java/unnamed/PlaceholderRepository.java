/*
 * Placeholder project store of type "db" that keeps only its path. Lookups return null or false,
 * the add, remove, subscribe and notify hooks do nothing, and exists() reports true for any path.
 */
package unnamed;

import com.brinono.cgate.project.Project;

import java.util.ArrayList;

/**
 * Repository stub of type "db" that only holds a path.
 */
public final class PlaceholderRepository implements ProjectStore
{
	private String path = null;
	
	public PlaceholderRepository( String path )
	{
		this.path = path;
	}

    @Override
    public String getType()
    {
		return "db";
    }

    @Override
    public String getPath()
    {
		return path;
    }

	@Override
	public Project getProject( String address )
	{
		// No projects are held, so every address gives null.
		return null;
	}

    private static void releaseResources()
    {
    }

    @Override
    public void addProject( Project project )
    {
    }

    @Override
    public void removeProject( Project project )
    {
    }

	@Override
	public void subscribe( String project, String key, ProjectCallback callback )
	{
	}

	@Override
	public boolean unsubscribe( String project, String key, ProjectCallback callback )
	{
		return false;
	}
	
	@Override
	public boolean hasSubscription( String object, ProjectCallback callback )
	{
		return false;
	}

	@Override
	public void notifyChange( String project, String key, ProjectCallback callback )
	{
	}

	@Override
	public void notifyDelete( String project, String key, ProjectCallback callback )
	{
	}
	
	@Override
	public ArrayList<String> getProjectNames()
	{
		// Returns null rather than an empty list.
		return null;
	}

    @Override
    public boolean exists( String path )
    {
		// Reports true for every path, including ones that do not exist.
		return true;
	}
}
