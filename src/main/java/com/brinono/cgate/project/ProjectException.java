package com.brinono.cgate.project;

/**
 * Base checked exception for project operations; it carries only a message.
 */
public class ProjectException
  extends Exception
{
  private static final long serialVersionUID = -1566622676683807415L;
  
  /**
   * Catching this also catches the name, not-loaded and tag-update subclasses.
   */
  public ProjectException(String message)
  {
    super(message);
  }
}
