package com.brinono.cgate.cbus.app.lighting;

import com.brinono.cgate.sys.expose.MethodParameterException;

import java.util.StringTokenizer;

import unnamed.MethodResult;
import unnamed.ParameterCallback;
import unnamed.ResponseListener;

/**
 * Exposes the lighting application's token handler as a parameter callback; execute forwards every
 * token to the application.
 */
class CBusLightingApplication$AllRampMethodExposer
  extends ParameterCallback
{
  private CBusLightingApplication application;
  
  CBusLightingApplication$AllRampMethodExposer(CBusLightingApplication application)
  {
    this.application = application;
  }
  
  @Override
  public final MethodResult execute(StringTokenizer tokenizer, ResponseListener listener)
    throws MethodParameterException
  {
    // The result is always true here, because any failure has to arrive as a thrown
    // MethodParameterException.
    this.application.handleTokens(tokenizer, listener);
    return new MethodResult(true);
  }
}
