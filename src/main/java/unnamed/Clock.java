package unnamed;

import java.io.InputStream;
import java.util.Properties;

/**
 * Build and runtime facts of the gateway (not a clock): the version text read from the build's
 * own pom.properties, the platform, the required Java runtime, and the compile-time flags.
 */
public final class Clock
{
  private static final boolean PRERELEASE = false;
  private static final boolean DEBUG_BUILD = false;
  private static String version = "unknown";

  private Clock()
  {
  }

  /** Reads the version recorded by the build; keeps "unknown" when it is not packaged. */
  public static void init()
  {
    // The resource is absent when not run from the packaged build, and the version then stays
    // "unknown".
    try (InputStream in = Clock.class.getResourceAsStream("/META-INF/maven/com.brinono/cgate/pom.properties"))
    {
      if (in != null) {
        Properties p = new Properties();
        p.load(in);
        // A file without a version key gives "vunknown", not the plain "unknown" default.
        version = "v" + p.getProperty("version", "unknown");
      }
    }
    catch (Exception e)
    {
    }
  }

  public static String getVersion()
  {
    return version;
  }

  /** True when the running Java specification version is 1.4 or later, compared by number. */
  public static boolean hasRequiredRuntime()
  {
    // This handles both "1.8" and "11" forms. A missing property reads as "0" and gives false.
    String[] v = System.getProperty("java.specification.version", "0").split("\\.");
    try {
      int major = Integer.parseInt(v[0]);
      // For example, "1.4" gives true, "1.3" gives false, and "17" gives true on major alone.
      return major > 1 || (v.length > 1 && Integer.parseInt(v[1]) >= 4);
    } catch (NumberFormatException e) {
      return false;
    }
  }

  public static String getPlatformName()
  {
    return System.getProperty("os.name");
  }

  /** 1 for Windows, 2 for Linux, 3 for Mac OS, 0 for any other platform. */
  public static int getPlatformCode()
  {
    // Matched by lower-case prefix, so "Windows 10" and "Mac OS X" both match.
    String os = getPlatformName().toLowerCase();
    if (os.startsWith("windows")) return 1;
    if (os.startsWith("linux")) return 2;
    if (os.startsWith("mac")) return 3;
    return 0;
  }

  public static boolean isPrerelease()
  {
    return PRERELEASE;
  }

  public static boolean isEnabled()
  {
    return DEBUG_BUILD;
  }

  /** Debug builds log every command. */
  public static boolean isLoggingEnabled()
  {
    return DEBUG_BUILD;
  }

  /** Debug builds log every response line. */
  public static boolean isVerbose()
  {
    return DEBUG_BUILD;
  }
}
