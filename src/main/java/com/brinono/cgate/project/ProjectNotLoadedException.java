package com.brinono.cgate.project;

/**
 * Thrown when a project is not loaded or can not be created.
 */
public class ProjectNotLoadedException
  extends ProjectException
{
  private static final long serialVersionUID = 9077926645179537627L;
  
  /**
   * Extends ProjectException and covers both a missing project and a failed creation.
   */
  public ProjectNotLoadedException(String message)
  {
    super(message);
  }
}
