package com.brinono.cgate.cbus.dev;

import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.cbus.core.CBusNetwork;

import unnamed.AccessToken;
import unnamed.MemoryReadCommand;
import unnamed.MemoryAddressCommand;
import unnamed.CBusGenericUnit;
import unnamed.ParameterCallback;
import unnamed.StringParameter;

/**
 * Base class for the OEM units
 */
public class CBusOEMUnit extends CBus2Unit implements CBusGenericUnit {
  /**
   * Largest number of bytes read per request
   */
  private int blockSize = 12;

  /**
   * Whether the start address is sent only once before a block is read
   */
  private boolean checkFirstChunk = true;

  /**
   * Guards block reads and stores
   */
  public Object lock = new Object();

  public CBusOEMUnit(
      CBusNetwork network,
      int address,
      String name,
      String label,
      int matchCode,
      int pages,
      int groups
  ) {
    super(network, address, name, label, matchCode, pages, groups);

    // Both constructors add the firmware version parameter, so every OEM unit lists it whichever
    // way it is built.
    this.properties.register(this.firmwareVersion);
  }

  public CBusOEMUnit(int address, CBusNetwork network) {
    super(address, network);

    this.properties.register(this.firmwareVersion);
  }

  /**
   * The firmware version parameter
   */
  StringParameter firmwareVersion = new StringParameter(
      "FirmwareVersion",
      "Firmware version string",
      2,
      8,
      // Reads the firmware version into its parameter
      new ParameterCallback() {
        @Override
        public final void onRead() {
          // Copies the current firmware version into the parameter each time it is read, so it reflects
          // the last successful version read.
          firmwareVersion.value = getFirmwareVersion();
        }
      },
      ""
  );

  /**
   * Reads the unit's version data; the base unit has none.
   */
  public boolean supportsBlockStore(AccessToken token) {
    return false;
  }

  /**
   * Refreshes the unit's parameters
   */
  @Override
  protected boolean refreshParameters(AccessToken token) {
    // Refreshing only reads the version data; its result is the refresh result.
    return supportsBlockStore(token);
  }

  /**
   * Sends the address to read from; returns whether it was sent
   */
  private boolean sendCommand(AccessToken token, int cmd, int data, boolean longTimeout) {
    try {
      MemoryAddressCommand ecl = new MemoryAddressCommand();
      ecl.token = token;
      ecl.setNetwork(this.getNetwork());
      if (longTimeout) {
        ecl.setAutoTimeout(false);
        ecl.setTimeout(2000);
        ecl.retryCount = 0;
      }

      // The data argument is not sent; only the address and the fixed 3 go out.
      ecl.sendAddress(this.unitAddress, cmd, 3);
      return true;
    } catch (CBusCommandException e) {
      return false;
    }

  }

  /**
   * Reads count bytes; null on failure
   */
  private int[] readBytes(AccessToken token, int count, boolean longTimeout) {
    MemoryReadCommand ecl = new MemoryReadCommand();
    ecl.token = token;
    ecl.setNetwork(this.network);

    if (longTimeout) {
      ecl.setAutoTimeout(false);
      ecl.setTimeout(2000);
      ecl.retryCount = 0;
    }

    try {
      ecl.prepareRead(this.unitAddress, 1, count);
      ecl.execute();
    } catch (CBusCommandException e) {
      return null;
    }

    int[] tmpbuf = ecl.getData(1, count);
    // Any reply whose length differs from count is treated as a failure, not a partial read.
    if ((tmpbuf == null) || (tmpbuf.length != count)) {
      return null;
    } else {
      return tmpbuf;
    }
  }

  /**
   * Reads length bytes starting at the given address, in chunks of at most blockSize; null on failure
   */
  public final int[] readBlock(AccessToken token, int cmd, int length, boolean bshort) {
    synchronized (this.lock) {
      int[] Pm = new int[length];

      // With checkFirstChunk the address is sent once and chunks are read in turn from it;
      // otherwise each chunk sends its own address.
      if (checkFirstChunk) {
        if (!sendCommand(token, cmd, 3, true)) {
          return null;
        }
      }
      int count = length;
      int addr = cmd;
      int index = 0;
      int chunk;
      while (count > 0) {
        if ((!checkFirstChunk) && (!sendCommand(token, addr, 3, true))) {
          return null;
        } else {
          chunk = count;
          // Chunks are at most blockSize, e.g. length 16 reads 12 then 4.
          if (count > blockSize) {
            chunk = blockSize;
          }
        }

        int[] tmpbuf;
        // Any failed chunk drops the whole read and returns null, not a partial array.
        if ((tmpbuf = readBytes(token, chunk, true)) == null) {
          return null;
        }

        for (int i = 0; i < chunk; i++) {
          Pm[index + i] = tmpbuf[i];
        }

        count -= chunk;
        index += chunk;
        addr += chunk;
      }

      if (Pm.length != length) {
        return null;
      }

      return Pm;
    }
  }
}
