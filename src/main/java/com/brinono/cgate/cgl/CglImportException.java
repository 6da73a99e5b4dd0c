/*
 * A CglException that also carries an ImportResult, so whoever catches a failed import can read
 * its outcome through getResult.
 */
package com.brinono.cgate.cgl;

import unnamed.ImportResult;

public class CglImportException
  extends CglException
{
  private static final long serialVersionUID = 1L;
  public ImportResult result;
  
  public CglImportException(String message, ImportResult importResult)
  {
    super(message);
    
    setResult(importResult);
  }
  
  public final ImportResult getResult()
  {
    return this.result;
  }
  
  private void setResult(ImportResult result)
  {
    this.result = result;
  }
}
