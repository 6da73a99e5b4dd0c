package com.brinono.cgate.file;

/**
 * Checked exception for controlled file access, such as an illegal or missing path.
 */
public class ControlledFileException
  extends Exception
{
  private static final long serialVersionUID = -3692030070762553288L;
  
  /**
   * Message only; no cause is kept for callers to inspect.
   */
  public ControlledFileException(String message)
  {
    super(message);
  }
}
