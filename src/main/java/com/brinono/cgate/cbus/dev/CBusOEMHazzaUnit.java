/*
 * Defines an OEM unit whose version probe is one eight-byte memory read at address 253, sent with
 * no retries and a fixed two-second timeout, then decoded into the firmware version.
 */
package com.brinono.cgate.cbus.dev;

import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.cbus.core.CBusNetwork;

import unnamed.AccessToken;
import unnamed.MemoryReadCommand;
import unnamed.CBusGenericUnit;

/**
 * A C-Bus OEM unit of the Hazza type
 */
public class CBusOEMHazzaUnit extends CBusOEMUnit implements CBusGenericUnit {
  public CBusOEMHazzaUnit(
      CBusNetwork network,
      int address,
      String name,
      String label,
      int matchCode,
      int pages,
      int groups
  ) {
    super(network, address, name, label, matchCode, pages, groups);
  }

  public CBusOEMHazzaUnit(int address, CBusNetwork network) {
    super(address, network);
  }

  /**
   * Reads the unit's version data; returns whether it succeeded.
   */
  @Override
  public final boolean supportsBlockStore(AccessToken token) {
    MemoryReadCommand pm = new MemoryReadCommand();
    pm.token = token;
    pm.setNetwork(this.getNetwork());

    // Automatic timeout is turned off so the fixed 2000 timeout below applies, and with no retries
    // a silent unit fails at once.
    pm.setAutoTimeout(false);
    pm.setTimeout(2000);
    pm.retryCount = 0;

    try {
      pm.sendRead(this.unitAddress, 253, 8);
    } catch (CBusCommandException e) {
      return false;
    }
    int[] tmpbuf = pm.getData(253, 8);
    // A missing or short reply counts as failure, so the firmware version is only set from a full
    // eight bytes.
    if ((tmpbuf == null) || (tmpbuf.length != 8)) {
      return false;
    } else {
      setFirmwareVersion(decodeFirmwareVersion(tmpbuf));
      return true;
    }
  }
}
