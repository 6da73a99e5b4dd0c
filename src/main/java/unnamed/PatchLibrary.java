package unnamed;

import com.brinono.cgate.cbus.pp.patch.PatchException;
import com.brinono.cgate.cbus.pp.patchinfo.Patch;

import java.nio.charset.StandardCharsets;

/**
 * The patch data of the patch set: finds the patch for a unit and reads its data file.
 */
public final class PatchLibrary
{
  private final PatchSet set;

  private PatchLibrary(PatchSet set)
  {
    this.set = set;
  }

  public static PatchLibrary getInstance() throws PatchException
  {
    // Each call builds a new library around PatchSet.getInstance().
    return new PatchLibrary(PatchSet.getInstance());
  }

  /** The patch of the given version for a unit of this type, firmware version and variant (catalog number). */
  public PatchData findPatch(String unitType, String unitVersion, String unitVariant, int version) throws PatchException
  {
    Patch p = set.findPatch(unitType, unitVersion, unitVariant, version);
    // The data file is decoded as UTF-8 and keeps the patch's file name as its name.
    return new PatchData(p.getPatchFileName(), new String(set.readEntry(p.getPatchFileName()), StandardCharsets.UTF_8));
  }
}
