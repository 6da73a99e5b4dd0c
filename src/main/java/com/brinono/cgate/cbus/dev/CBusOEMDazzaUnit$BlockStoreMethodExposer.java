package com.brinono.cgate.cbus.dev;

import com.brinono.cgate.sys.expose.MethodException;

import java.util.StringTokenizer;

import unnamed.ResponseListener;
import unnamed.ParameterCallback;
import unnamed.MethodResult;

/**
 * parameter callback when the block-store method is executed
 */
class CBusOEMDazzaUnit$BlockStoreMethodExposer extends ParameterCallback {
  /**
   * The Unit that this method belongs
   */
  private CBusOEMDazzaUnit owner;

  /**
   * Bind the owner
   */
  CBusOEMDazzaUnit$BlockStoreMethodExposer(CBusOEMDazzaUnit owner) {
    this.owner = owner;
  }

  /**
   * call method implementation
   */
  @Override
  public final MethodResult execute(StringTokenizer st, ResponseListener rl)
      throws MethodException {
    // The ResponseListener is passed as the ParameterNode that receives the progress label; a
    // MethodException from the store reaches the caller unchanged.
    return new MethodResult(this.owner.storeBlockFromFile(st, rl));
  }
}
