package unnamed;

import com.brinono.cgate.cbus.pp.patch.PatchException;
import com.brinono.cgate.cbus.pp.patchinfo.Patch;
import com.brinono.cgate.cbus.pp.patchinfo.Patches;
import com.brinono.cgate.sys.SysEvent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

/**
 * The firmware patch archive named by patchset.file: a zip file whose entry patches.xml is the
 * index (a patches element; its version attribute is the patch set's version, "unknown" when it
 * has none) and whose other entries are the patch data files the index names.
 */
public final class PatchSet
{
  /** The index entry of the archive. */
  static final String INDEX_ENTRY = "patches.xml";

  /**
   * The cached set, replaced when the configured path or the file's modification time differs. It
   * is read and written only under the class lock that getInstance holds.
   */
  private static PatchSet instance = null;

  public String patchVersion;
  private final File file;
  private final long modified;
  private final Patches patches;

  private PatchSet(File file, String patchVersion, Patches patches)
  {
    this.file = file;
    // Taken when the set is built. getInstance compares it with the file's current time to decide
    // whether to read the archive again.
    this.modified = file.lastModified();
    this.patchVersion = patchVersion;
    this.patches = patches;
  }

  /** The patch set of the file patchset.file names; it is read again when that file changed. */
  public static synchronized PatchSet getInstance() throws PatchException
  {
    // The setting is read on every call, so a changed setting takes effect on the next call. The
    // default name is relative to the working directory.
    File file = new File(ConfigUtil.getConfigValue("patchset.file", "patchset.zip"));
    // A missing file fails even when a set is already cached.
    if (!file.isFile()) {
      throw new PatchException("Patch set file not found: " + file);
    }
    // File.equals compares path names, so the same file reached by another path is read again.
    if (instance != null && instance.file.equals(file) && instance.modified == file.lastModified()) {
      return instance;
    }
    try (ZipFile zip = new ZipFile(file)) {
      ZipEntry entry = zip.getEntry(INDEX_ENTRY);
      if (entry == null) {
        throw new PatchException("Patch set " + file + " has no " + INDEX_ENTRY);
      }
      Patches patches;
      // The index is always decoded as UTF-8, whatever encoding its XML declaration names.
      try (Reader r = new InputStreamReader(zip.getInputStream(entry), "UTF-8")) {
        patches = (Patches) Unmarshaller.unmarshal(Patches.class, r);
      } catch (MarshalException | ValidationException e) {
        throw new PatchException("Bad patch set index in " + file + ": " + e.getMessage());
      }
      String version = patches.getVersion();
      // Surrounding blanks are trimmed, so " 1.2 " becomes "1.2". A missing or blank version
      // becomes "unknown".
      instance = new PatchSet(file, version == null || version.trim().length() == 0 ? "unknown" : version.trim(), patches);
      SysEvent.log(SysEvent.detailLevel, SysEvent.defaultCode, null, "Patch set " + file + " loaded: version="
          + instance.patchVersion + " patches=" + patches.getPatch().length);
      return instance;
    } catch (IOException e) {
      throw new PatchException("Can't read patch set " + file + ": " + e.getMessage());
    }
  }

  /** Prints the patch version and returns 0, or prints the error and returns 1. */
  public static int printVersion()
  {
    try {
      System.out.println(getInstance().patchVersion);
      return 0;
    } catch (PatchException e) {
      System.err.println(e.getMessage());
      return 1;
    }
  }

  /**
   * The patches for a unit of the given type and firmware version. Filtered, only those for its
   * catalog number (a patch naming none is for all) and no special ones; unfiltered, every patch
   * for the unit type.
   */
  public Patches findPatches(String project, String unitType, String unitVersion, String catalogNumber, boolean filter)
      throws PatchException
  {
    // The result always carries the set's version, even when no patch matches.
    Patches found = new Patches();
    found.setVersion(patchVersion);
    for (Enumeration<? extends Patch> en = patches.enumeratePatch(); en.hasMoreElements(); ) {
      Patch p = en.nextElement();
      // The type is compared ignoring case. A patch with no unit type never matches.
      if (!unitType.equalsIgnoreCase(p.getUnitType())) {
        continue;
      }
      // Unfiltered, neither the firmware version nor the catalog number is checked, and special
      // patches are kept.
      if (filter && (!matches(p, unitVersion, catalogNumber) || p.getPatchSpecial())) {
        continue;
      }
      found.addPatch(p);
    }
    return found;
  }

  /** The patch of the given version for a unit of this type, firmware version and catalog number. */
  public Patch findPatch(String unitType, String unitVersion, String catalogNumber, int version) throws PatchException
  {
    for (Enumeration<? extends Patch> en = patches.enumeratePatch(); en.hasMoreElements(); ) {
      Patch p = en.nextElement();
      // The first match in index order is returned, even when later patches would also fit.
      if (unitType.equalsIgnoreCase(p.getUnitType()) && matches(p, unitVersion, catalogNumber)
          && versionOf(p) == version) {
        return p;
      }
    }
    throw new PatchException("No patch " + HexUtil.toHexByte(version) + " for " + unitType + " version " + unitVersion);
  }

  /** The bytes of an entry of the archive. */
  public byte[] readEntry(String name) throws PatchException
  {
    try (ZipFile zip = new ZipFile(file)) {
      // The archive is opened anew on each read, and nothing stays open between reads. A null name
      // gets the same "not in patch set" error as an unknown one.
      ZipEntry entry = name == null ? null : zip.getEntry(name);
      if (entry == null) {
        throw new PatchException("Patch file " + name + " not in patch set " + file);
      }
      try (InputStream in = zip.getInputStream(entry)) {
        // The whole entry is read into memory.
        return in.readAllBytes();
      }
    } catch (IOException e) {
      throw new PatchException("Can't read patch set " + file + ": " + e.getMessage());
    }
  }

  /** The patch's version as a number (its text is hex), or -1 when it is not one. */
  private static int versionOf(Patch p)
  {
    try {
      // Unreadable version text gives -1, whether the parser returns its default or throws.
      return IntParser.parseNumber(p.getPatchVersion(), 16, -1);
    } catch (NumberFormatException e) {
      return -1;
    }
  }

  /**
   * A patch with no unit version fits any firmware. One with a version needs the unit's version,
   * compared trimmed and ignoring case, and never fits a null unit version. A patch with no
   * catalog number fits every unit; otherwise the numbers must be equal ignoring case.
   */
  private static boolean matches(Patch p, String unitVersion, String catalogNumber)
  {
    if (p.getUnitVersion() != null && (unitVersion == null || !p.getUnitVersion().trim().equalsIgnoreCase(unitVersion.trim()))) {
      return false;
    }
    return p.getCatalogNumber() == null || p.getCatalogNumber().equalsIgnoreCase(catalogNumber);
  }

  @Override
  public String toString()
  {
    return "PatchSet file=" + file + " version=" + patchVersion;
  }
}
