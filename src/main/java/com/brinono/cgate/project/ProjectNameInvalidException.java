package com.brinono.cgate.project;

/**
 * Thrown when a project name is missing, invalid or not found.
 */
public class ProjectNameInvalidException
  extends ProjectException
{
  private static final long serialVersionUID = 3017375220482498139L;
  
  /**
   * A ProjectException, so general project handlers also catch it.
   */
  public ProjectNameInvalidException(String message)
  {
    super(message);
  }
}
