package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.cbus.core.CBusUnit;
import com.brinono.cgate.cbus.pp.PPException;
import com.brinono.cgate.cbus.pp.patch.PatchException;

/**
 * Writes a firmware patch into a unit on the bus: the patch bytes go into the unit's parameter
 * memory with parameter writes, and the unit's patch state (parameter F0: 1 when the patch in it is
 * whole, 0 while it is written) and patch version (parameter F1, FF while a patch is written) say
 * which patch it holds. In simulate mode nothing is sent; each write is only reported.
 */
public final class PatchWriter
{
  /** Mode: write to the unit. */
  public static final int MODE_WRITE = 0;
  /** Mode: report the writes only. */
  public static final int MODE_SIMULATE = 1;

  /** The unit parameter holding its patch state. */
  static final int PATCH_STATE_PARAM = 0xF0;
  /** The unit parameter holding its patch version. */
  static final int PATCH_VERSION_PARAM = 0xF1;
  /** Most bytes written with one parameter write. */
  static final int MAX_BLOCK = 12;

  public PatchLibrary library = null;
  public String unitType = null;
  public String unitVersion = null;
  /** The unit's variant: its catalog number, when known. */
  public String unitVariant = null;
  /**
   * Used by setPatchState and applyPatch. writeVersion takes its mode as an argument instead.
   */
  public int mode;

  /**
   * Set by locateUnit, which must run before any write in write mode and before any verify.
   */
  private CBusUnit unit = null;
  private AccessToken token = null;

  public PatchWriter(boolean simulate)
  {
    mode = simulate ? MODE_SIMULATE : MODE_WRITE;
  }

  /**
   * Finds the unit on its network and takes its type, firmware version and variant; with learn
   * they are read from the unit again first.
   */
  public void locateUnit(String project, String address, boolean learn) throws PatchException
  {
    Object o;
    try {
      o = UnitMemory.findUnitObject(project, address);
    } catch (PPException e) {
      throw new PatchException(e.getMessage());
    }
    if (!(o instanceof CBusUnit)) {
      throw new PatchException("Unit is not on a network");
    }
    unit = (CBusUnit) o;
    // This token is used for every command later sent to the unit.
    token = unit.getAccessToken();
    // With learn, both reads must succeed. The firmware version is read only after the type was
    // learned.
    if (learn && !(unit.learnUnitType(token) && unit.readFirmwareVersion(token))) {
      throw new PatchException("Unit did not answer");
    }
    unitType = unit.getUnitType();
    unitVersion = unit.getFirmwareVersion();
    unitVariant = unit.getCatalogNumber();
    // A missing variant is accepted. A missing type or version is not.
    if (unitType == null || unitType.length() == 0 || unitVersion == null) {
      throw new PatchException("Bad type or version");
    }
  }

  /** Writes the unit's patch state: true when the patch in it is whole. */
  public void setPatchState(boolean whole, ResponseListener rl) throws PatchException
  {
    write(PATCH_STATE_PARAM, new int[] {whole ? 1 : 0}, rl, mode);
  }

  /** Writes the unit's patch version (255 while a patch is written). */
  public void writeVersion(int version, ResponseListener rl, int mode) throws PatchException
  {
    // Only the low byte is sent, so 0x1FF and -1 both go as FF.
    write(PATCH_VERSION_PARAM, new int[] {version & 0xFF}, rl, mode);
    // The unit's cached patch version changes only on a real write. The test uses the mode
    // argument, not the field.
    if (mode == MODE_WRITE) {
      unit.patchVersion = HexUtil.toHexByte(version & 0xFF);
    }
  }

  /** Writes the patch's blocks into the unit, or with verify reads them back and compares. */
  public void applyPatch(PatchData patch, ResponseListener rl, boolean verify) throws PatchException
  {
    for (int i = 0; i < patch.blocks.size(); i++) {
      // addresses and blocks are parallel lists: block i starts at address i.
      int address = patch.addresses.get(i);
      int[] data = patch.blocks.get(i);
      // Blocks are split into writes of at most MAX_BLOCK bytes. For example, 30 bytes at 0x100 go
      // as 12 at 0x100, 12 at 0x10C and 6 at 0x118.
      for (int off = 0; off < data.length; off += MAX_BLOCK) {
        int[] part = java.util.Arrays.copyOfRange(data, off, Math.min(data.length, off + MAX_BLOCK));
        if (verify) {
          // Verifying stops at the first part that differs, because verify throws.
          verify(address + off, part, rl);
        } else {
          write(address + off, part, rl, mode);
        }
      }
    }
  }

  private void write(int address, int[] data, ResponseListener rl, int mode) throws PatchException
  {
    String text = "write " + HexUtil.toHexByte(address) + ":" + hex(data);
    // Simulated writes only set the label. The unit is never touched, so locateUnit is not needed.
    if (mode == MODE_SIMULATE) {
      rl.setLabel("simulate " + text);
      return;
    }
    UnitCommand cmd = new UnitCommand();
    cmd.bind(token, network());
    try {
      cmd.store(unit.getUnitAddress(), address, 0, data);
    } catch (CBusCommandException e) {
      throw new PatchException("Patch write failed at " + HexUtil.toHexByte(address) + ": " + e.getMessage());
    }
    // The label is set only after the store succeeded.
    rl.setLabel(text);
  }

  private void verify(int address, int[] data, ResponseListener rl) throws PatchException
  {
    // In simulate mode verify checks nothing and sets no label.
    if (mode == MODE_SIMULATE) {
      return;
    }
    MemoryReadCommand cmd = new MemoryReadCommand();
    cmd.setAccess(token, network());
    int[] got;
    try {
      cmd.sendRead(unit.getUnitAddress(), address, data.length);
      got = cmd.getData(address, data.length);
    } catch (CBusCommandException e) {
      throw new PatchException("Patch verify failed at " + HexUtil.toHexByte(address) + ": " + e.getMessage());
    }
    if (got == null) {
      throw new PatchException("Patch verify failed at " + HexUtil.toHexByte(address) + " (no response from unit)");
    }
    for (int i = 0; i < data.length; i++) {
      if (got[i] != data[i]) {
        // The address reported is that of the first differing byte, not the start of the part.
        throw new PatchException("Patch verify failed at " + HexUtil.toHexByte(address + i));
      }
    }
  }

  private CBusBaseNetwork network()
  {
    return unit.getNetwork();
  }

  private static String hex(int[] data)
  {
    StringBuilder sb = new StringBuilder();
    for (int b : data) {
      sb.append(' ').append(HexUtil.toHexByte(b));
    }
    return sb.toString();
  }
}
