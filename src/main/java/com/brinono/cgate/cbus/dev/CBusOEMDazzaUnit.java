package com.brinono.cgate.cbus.dev;

import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.cbus.core.CBusNetwork;
import com.brinono.cgate.cbus.core.CBusNetworkException;
import com.brinono.cgate.sys.SysEvent;
import com.brinono.cgate.sys.expose.MethodException;
import com.brinono.cgate.sys.expose.MethodParameterException;

import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.StringTokenizer;

import unnamed.SetAddressCommand;
import unnamed.AccessToken;
import unnamed.CBusGenericUnit;
import unnamed.PciLocal;
import unnamed.FrameParser;
import unnamed.ExposedMethod;
import unnamed.ParameterNode;
import unnamed.ParameterCallback;
import unnamed.MethodResult;
import unnamed.ResponseListener;

/**
 * A C-Bus OEM unit of the Dazza type that supports block store functionality
 */
public class CBusOEMDazzaUnit extends CBusOEMUnit implements CBusGenericUnit, PciLocal {
  /**
   * Unused
   */
  private boolean unusedFlag;

  /**
   * Is the PCI flow-control feature enabled
   */
  private boolean flowControlEnabled = false;

  /**
   * Is local SAL feature enabled
   */
  private boolean localSal = false;

  /**
   * Whether the download page is set before a block store
   */
  boolean downloadPageEnabled = false;

  /**
   * Call super and enable flow-control (depending on the network setting - pci-flow-control)
   * <p/>
   * Call super and register the BlockStore method in the unit's methods.
   */
  public CBusOEMDazzaUnit(
      CBusNetwork network,
      int address,
      String name,
      String label,
      int matchCode,
      int pages,
      int groups
  ) {
    // The block store method is registered in the unit's methods below; its field initialiser
    // runs before the constructor body, after super returns.
    super(network, address, name, label, matchCode, pages, groups);

    methods.register(this.blockStoreMethod);
    network.getConfigValue("allow-v3-pci", "yes");
    // Only a setting of "yes", in any letter case, turns flow control on; a missing setting counts
    // as "no".
    this.flowControlEnabled = network.getConfigValue("pci-flow-control", "no").equalsIgnoreCase("yes");
  }

  /**
   * Is local SAL enabled ?
   */
  @Override
  public final boolean isLocalSal() {
    return this.localSal;
  }

  /**
   * Checks the unit: it answers a status read, is still the type and version learnt for it, and
   * its state allows the access
   */
  @Override
  public final boolean resendPciSetup(AccessToken token, int address) {
    boolean result = true;

    // Every step runs even if an earlier one fails, since &= does not short-circuit; the result is
    // true only when all three succeed.
    result &= this.checkState(token);
    result &= this.checkAddress(token, address);
    result &= checkLimits(token, address);

    return result;
  }

  /**
   * Reads the unit's version data; returns whether it succeeded.
   */
  @Override
  public boolean supportsBlockStore(AccessToken token) {
    // The unit that is itself the PCI is never read, and neither is any unit when the network has
    // no PCI address, which is any negative value.
    if (network.getPciAddress() == getAddress()) {
      return false;
    } else if (network.getPciAddress() < 0) {
      return false;
    } else {
      // Reads 16 bytes starting at 4112 with the long timeout; null from any failed chunk leaves
      // the firmware version unchanged.
      int[] pm = readBlock(token, 4112, 16, true);

      if (pm == null) {
        return false;
      }

      setFirmwareVersion(decodeFirmwareVersion(pm));

      return true;
    }
  }

  /**
   * Sends the PCI setup parameters
   */
  @Override
  public final void initialisePci(AccessToken token) throws CBusNetworkException {
    // Marked initialised before any parameter is sent, so the flag is set even if a later send
    // throws.
    this.network.pciInitialised = true;
    int pciFlowControlAddress = 0x11;

    // Unlike pci-flow-control, a missing pci.local-sal setting counts as "yes".
    localSal = this.network.getConfigValue("pci.local-sal", "yes").equalsIgnoreCase("yes");

    if (flowControlEnabled) {
      pciFlowControlAddress = 0x55;
    }

    int pciOemAddress = 0x05;
    if (localSal) {
      pciOemAddress = 0x07;
    }

    // The three parameters are sent in this order; a CBusNetworkException from any of them stops
    // the ones after it.
    this.writeParameter(token, 0x30, pciFlowControlAddress);
    this.writeParameter(token, 0x42, pciOemAddress);
    this.writeParameter(token, 0x21, 0xFF);
  }

  @Override
  public void storePciSetup(AccessToken token) {
  }

  /**
   * Re-sends the PCI setup and requests the PCI state
   */
  @Override
  public final void reinitialisePci(AccessToken token) {
    // A failed setup is ignored here, so the state request below is sent either way.
    try {
      initialisePci(token);
    } catch (CBusNetworkException e) {
    }

    syncToLevel(token, 9);
  }

  /**
   * Logs the PCI parameter change, then re-sends the PCI setup and requests the PCI state
   */
  @Override
  public final void onPciParameterChange(AccessToken token) {
    // Status and event are reported before the setup is re-sent, so they appear even when the
    // re-send fails.
    setStatus(0x02);

    SysEvent.log(0x03, 0x355,
        this.signature, "PCI parameter change detected");

    try {
      initialisePci(token);
    } catch (CBusNetworkException e) {
    }

    syncToLevel(token, 9);
  }

  /**
   * Stores the records of a file to this unit; the file name is made of the remaining tokens
   */
  protected final boolean storeBlockFromFile(StringTokenizer st, ParameterNode t)
      throws MethodException {
    if (!st.hasMoreTokens()) {
      throw new MethodParameterException("No filename given");
    } else {
      // Tokens are joined with single spaces, so a name with runs of spaces or tabs is rebuilt
      // with one space each.
      String fn = st.nextToken();
      while (st.hasMoreTokens()) {
        fn = (new StringBuilder()).append(fn).append(" ").append(st.nextToken()).toString();
      }

      LineNumberReader lnr;
      try {
        lnr = new LineNumberReader(new FileReader(fn));
      } catch (IOException ex) {
        throw new MethodException((new StringBuilder()).append("Unable to read file: ").append(fn).toString());
      }
      String in;
      FrameParser png = new FrameParser();
      while (true) {
        try {
          in = lnr.readLine();
        } catch (IOException ex) {
          throw new MethodException((new StringBuilder()).append("Error while reading file: ").append(fn).toString());
        }
        if (in == null) {
          break;
        }
        // Every line must parse; the first bad one stops the store before anything is sent to the
        // unit.
        if (!png.accept(in)) {
          throw new MethodException((new StringBuilder()).append("Bad record in line ").append(lnr.getLineNumber()).append(" of file: ").append(
              fn).toString());
        }
      }

      // total number of bytes, grown by the padding added below
      int byc = png.length;
      // A file that parses but holds no bytes is rejected before any erase is sent.
      if (byc <= 0) {
        throw new MethodException("No bytes to store");
      }
      png.position = 0;

      // Holding the unit lock keeps block reads on this unit from mixing with the store's address
      // and data commands.
      synchronized (this.lock) {
        SetAddressCommand save = new SetAddressCommand();
        // The download page is only set when downloadPageEnabled; the erase, stop and flash erase
        // that follow always run, in this order.
        if (downloadPageEnabled && !save.send(getContext(t), getNetwork(), unitAddress, "8A000006")) {
          throw new MethodException("Failed setting download page");
        }

        if (!save.send(getContext(t), getNetwork(), unitAddress, "82030006")) {
          throw new MethodException("Failed erasing C-Bus database area");
        }

        if (!save.send(getContext(t), getNetwork(), unitAddress, "87000006")) {
          throw new MethodException("Unable to stop C-Touch application");
        }

        if (!eraseCTouchFlash(getContext(t), save)) {
          throw new MethodException("Unable to erase CTouch flash memory");
        }

        int se = 0;
        while (png.position < png.segments.size()) {
          int addr = png.segments.get(png.position).address;
          StringBuffer h = png.segments.get(png.position).data;

          // Segments below 65536 are refused; the check runs per segment, so earlier segments may
          // already be written when it fails.
          if (addr < 65536) {
            throw new MethodException("Attempting to write to monitor area");
          }
          // Rounds the start down to a 128-byte boundary, e.g. addr 65600 gives boff 64 and bad
          // 65536, so 64 zero bytes go in front of the data.
          int boff = addr % 128;
          int bad = addr / 128 << 7;
          // pad the data out to whole 128 byte blocks
          for (; boff > 0; byc++) {
            h.insert(0, "00");
            boff--;
          }
          // h holds two hex characters per byte, so its length halved is the byte count.
          int bytes = h.length() / 2;
          if (bytes != 0) {
            int rem = bytes % 128;
            // Pads the tail to a whole block, e.g. 200 bytes gives rem 72 and pad 56, for 256
            // bytes.
            int pad = (rem == 0) ? 0 : (128 - rem);
            for (; pad > 0; byc++) {
              h.append("00");
              pad--;
            }
            bytes = h.length() / 2;
            // Only the first six hex characters of the formatted block address are sent.
            String aas = SetAddressCommand.toLittleEndianHex(bad);
            SetAddressCommand addressCommand = new SetAddressCommand();
            addressCommand.context = getContext(t);
            addressCommand.setNetwork(getNetwork());
            addressCommand.sendData(unitAddress, 0, 4, aas.substring(0, 6), 3);
            try {
              addressCommand.send();
            } catch (CBusCommandException ex) {
              ex.log();
              throw new MethodException("Address set failed");
            }
            if (!addressCommand.isComplete()) {
              throw new MethodException("No response. Address set failed");
            }
            if (addressCommand.isFound()) {
              throw new MethodException("Negative Acknowledge response. Address set failed");
            }
            int bl = 12;
            int bs;
            // write at most 12 bytes at a time without crossing a block boundary
            for (int pb = 0; pb < bytes; ) {
              // bs is the end of the block holding pb, e.g. pb 120 gives bs 128, so bl is 8 rather
              // than 12.
              bs = (pb / 128 << 7) + 128;
              bl = bs - pb < 12 ? (bs - pb) : 12;
              SetAddressCommand storeCommand = new SetAddressCommand();
              storeCommand.context = getContext(t);
              storeCommand.setNetwork(getNetwork());
              // Converts byte offsets to hex character offsets; + binds tighter than <<, so the
              // end is (pb + bl) * 2.
              String aaas = h.substring(pb << 1, pb + bl << 1);
              storeCommand.setRetryOverride(0);
              storeCommand.sendData(unitAddress, 1, 2, aaas, bl);
              try {
                storeCommand.send();
              } catch (CBusCommandException ex) {
                ex.log();
                // Each store failure sends the closing command before throwing, unlike the
                // failures before the first data write.
                endDownload(getContext(t), save);
                throw new MethodException("Store failed -- command failed");
              }
              if (!storeCommand.isComplete()) {
                endDownload(getContext(t), save);
                throw new MethodException("Store failed -- no response");
              }
              if (storeCommand.isFound()) {
                endDownload(getContext(t), save);
                throw new MethodException("Store failed -- negative acknowledge response");
              }
              pb += bl;
              se += bl;

              // se moves by at most 12 and never crosses a block edge, so it reaches every
              // multiple of 128 and the label is updated once per block.
              if (se % 128 == 0) {
                t.setLabel((new StringBuilder()).append("stored ").append(Integer.toString(se)).append("/").append(
                    Integer.toString(byc)).toString());
              }
            }

            // Only advanced for segments with data; a segment with zero bytes after padding is
            // never passed and the loop does not end.
            png.position++;
          }
        }
        endDownload(getContext(t), save);
      }
    }

    return true;
  }

  /**
   * Erase the flash memory for C-Touch
   */
  private boolean eraseCTouchFlash(AccessToken token, SetAddressCommand save) {
    // The flash erase is given a timeout of 90000, far longer than the other commands, since it
    // has to clear the whole area.
    return SetAddressCommand.sendChecked(token, this.getNetwork(), this.unitAddress, "8005000A000A0002", 1, 90000);
  }

  /**
   * Sends the closing command after a block store
   */
  private void endDownload(AccessToken token, SetAddressCommand save) {
    SetAddressCommand.sendChecked(token, this.getNetwork(), this.unitAddress, "87020006", 0, -1);
  }

  /**
   * Expose the store method to be accessed through an access-token
   */
  private ExposedMethod blockStoreMethod = new ExposedMethod(
      "BlockStore",
      "Perform a block store to this device.  Give the filename to store in an argument.",
      5,
      new BlockStoreMethodExposer(this)
  );

  /**
   * Update the PCI with the new local SAL setting
   */
  @Override
  public final void setLocalSal(AccessToken token, boolean salEnabled) throws CBusNetworkException {
    // Uses the same values as initialisePci: 0x07 with local SAL, 0x05 without.
    int pt = salEnabled ? 0x07 : 0x05;

    this.writeParameter(token, 0x42, pt);
    // The field is only changed once the parameter is sent, so a thrown CBusNetworkException
    // leaves it as it was.
    this.localSal = salEnabled;
  }

  /**
   * parameter callback when the block-store method is executed
   */
  static class BlockStoreMethodExposer extends ParameterCallback {
    /**
     * The Unit that this method belongs
     */
    private CBusOEMDazzaUnit owner;

    /**
     * Bind the owner
     */
    BlockStoreMethodExposer(CBusOEMDazzaUnit owner) {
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
}
