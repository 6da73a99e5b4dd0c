package com.brinono.cgate.project;

/**
 * Thrown when a project's tag database update fails.
 */
public class ProjectTagUpdateException
  extends ProjectException
{
  private static final long serialVersionUID = 3889521338961411446L;
  
  /**
   * This is the project-level counterpart of TagUpdateException; the two share no supertype but
   * Exception.
   */
  public ProjectTagUpdateException(String message)
  {
    super(message);
  }
}
