package unnamed;

import com.brinono.cgate.cbus.pp.patch.PatchException;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

/**
 * The firmware patch archive named by patchset.file. Its version is the archive's comment (a zip
 * file's comment), or "unknown" when it has none.
 */
public final class PatchSet
{
  public String patchVersion;
  private final File file;

  private PatchSet(File file, String patchVersion)
  {
    this.file = file;
    this.patchVersion = patchVersion;
  }

  public static PatchSet getInstance() throws PatchException
  {
    File file = new File(ConfigUtil.getConfigValue("patchset.file", "patchset.zip"));
    if (!file.isFile()) {
      throw new PatchException("Patch set file not found: " + file);
    }
    try (ZipFile zip = new ZipFile(file)) {
      String comment = zip.getComment();
      return new PatchSet(file, comment == null || comment.trim().length() == 0 ? "unknown" : comment.trim());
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

  @Override
  public String toString()
  {
    return "PatchSet file=" + file + " version=" + patchVersion;
  }
}
