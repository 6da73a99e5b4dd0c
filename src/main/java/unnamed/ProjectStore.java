/*
 * Contract for a backing store of projects. A store reports its type and path, stores, fetches and
 * removes Project objects, lists project names and answers whether a key exists. It also manages
 * per-project event subscriptions of ProjectCallback objects, and notifyChange and notifyDelete
 * announce a project event while taking one callback to exclude.
 */
package unnamed;

import com.brinono.cgate.project.Project;
import com.brinono.cgate.project.ProjectException;

import java.util.ArrayList;

public interface ProjectStore
  {

     public String getType();

     public String getPath();

     public Project getProject(String projectName) throws ProjectException;

     public void addProject(Project project) throws ProjectException;

     public void removeProject(Project project) throws ProjectException;

     public void subscribe(String projectName, String event, ProjectCallback r)
        throws ProjectException;

     public boolean unsubscribe(String projectName, String event, ProjectCallback r)
        throws ProjectException;

     public boolean hasSubscription(String projectName, ProjectCallback r)
        throws ProjectException;

     public void notifyChange(String projectName, String event,
                              ProjectCallback exclude) throws ProjectException;

     public void notifyDelete(String projectName, String event,
                              ProjectCallback exclude) throws ProjectException;

     public ArrayList<String> getProjectNames() throws ProjectException;

     public boolean exists(String key);

  }
