/*
 * Holds the project repositories and which one is current, shared through a single instance
 * created on the first getInstance call. The constructor registers a FileProjectStore for the
 * configured default project directory at index 0 and a PlaceholderRepository at index 1, and
 * makes index 0 current. The project commands read current when they run, so setCurrent changes
 * which store later commands use.
 */
package unnamed;

import java.io.File;
import java.util.ArrayList;

public final class RepositoryManager {
	private static RepositoryManager instance = null;

	public static RepositoryManager getInstance() {
		if (instance == null) {
			instance = new RepositoryManager();
		}
		return instance;
	}

	public ArrayList<ProjectStore> repositories = new ArrayList<ProjectStore>();
	public ProjectStore current;
	
	private void initialize() {
	     ProjectDirectory defaultDir;
	     
	     String s = ConfigUtil.getConfigValue("project.default.dir", "tag/");
	     defaultDir = new ProjectDirectory(s);
	     
	     String s2;
	     if(defaultDir.paths.size() > 0){
	    	 s2 = ((File) defaultDir.paths.get(0)).getAbsolutePath();
	     }else{
	    	 s2 = defaultDir.path;
	     }
	     
	     FileProjectStore primaryStore = new FileProjectStore(s2);
	     repositories.add(primaryStore);
	     PlaceholderRepository alternateStore = new PlaceholderRepository("blah blah blah");
	     repositories.add(alternateStore);
	     current = getRepository(0);
	}
	
	public RepositoryManager() {
	     ProjectDirectory defaultDir;
	     
	     // The directory comes from the "project.default.dir" setting, with "tag/" as the default.
	     // The store is rooted at the absolute form of its first path when it has one, otherwise
	     // at its raw path string.
	     String s = ConfigUtil.getConfigValue("project.default.dir", "tag/");
	     defaultDir = new ProjectDirectory(s);
	     
	     String s2;
	     if(defaultDir.paths.size() > 0){
	    	 s2 = ((File) defaultDir.paths.get(0)).getAbsolutePath();
	     }else{
	    	 s2 = defaultDir.path;
	     }
	     
	     FileProjectStore primaryStore = new FileProjectStore(s2);
	     repositories.add(primaryStore);
	     PlaceholderRepository alternateStore = new PlaceholderRepository("blah blah blah");
	     repositories.add(alternateStore);
	     current = getRepository(0);
	}
	
	public final ProjectStore getRepository(int index){
	  return repositories.get(index);
	}
	
	public final ArrayList<ProjectStore> getRepositories(){
		return repositories;
	}
	
	/**
	 * The index is looked up in the repositories list, so an index outside it makes ArrayList.get
	 * throw IndexOutOfBoundsException and leaves current unchanged.
	 */
	public final void setCurrent(int index){
	  current = getRepository(index);
	}
	
	public final ProjectStore getCurrent(){
	  return current;
	}
	
}
