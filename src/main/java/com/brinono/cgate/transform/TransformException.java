/*
 * Checked exception for project file transforms; it carries either a message or the exception that
 * caused it.
 */
package com.brinono.cgate.transform;

/**
 * Checked exception for project file transforms.
 */
public class TransformException
  extends Exception
{
  private static final long serialVersionUID = 1762161633485968193L;
  
  public TransformException(String message)
  {
    super(message);
  }
  
  public TransformException(Exception cause)
  {
    super(cause);
  }
}
