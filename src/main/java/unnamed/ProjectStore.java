package unnamed;

import com.brinono.cgate.project.Project;
import com.brinono.cgate.project.ProjectException;

import java.util.ArrayList;

/**
 * A named backing store for projects, with per-project change subscriptions.
 */
public interface ProjectStore
  {

     public String getName4();

     public String getDescription();

     public Project getProject2(String projectName);

     public void addProject(Project project) throws ProjectException;

     public void removeProject(Project project) throws ProjectException;

     public void subscribe(String projectName, String event, ProjectLog r)
        throws ProjectException;

     public boolean unsubscribe(String projectName, String event, ProjectLog r)
        throws ProjectException;

     public boolean hasSubscription(String projectName, ProjectLog r)
        throws ProjectException;

     /**
      * The listener passed as exclude is not notified.
      */
     public void notifyChange(String projectName, String event,
                              ProjectLog exclude) throws ProjectException;

     public void notifyDelete(String projectName, String event,
                              ProjectLog exclude) throws ProjectException;

     public ArrayList<String> getProjectNames() throws ProjectException;

     public boolean exists(String key);

  }
