package unnamed;

import java.io.File;
import java.io.IOException;

/**
 * Keeps the instance lock file (instance.lock-file) that allows only one gateway per working
 * folder. A lock touched within the last instance.lock-timeout seconds belongs to a running
 * instance, and this one exits; otherwise the lock is taken and a thread in the given group
 * touches it every half timeout. The shutdown hook (LockFileCleaner) deletes it.
 */
public final class Watchdog implements Runnable
{
  private final File lockFile;
  private final long timeoutMillis;

  public Watchdog(CrashLogGroup group)
  {
    lockFile = new File(ConfigUtil.getConfigValue("instance.lock-file", "cgate.lock"));
    long timeout;
    try {
      timeout = Long.parseLong(ConfigUtil.getConfigValue("instance.lock-timeout", "20"));
    } catch (NumberFormatException e) {
      // A non-numeric timeout falls back to 20 seconds.
      timeout = 20;
    }
    timeoutMillis = timeout * 1000;
    // A lock older than the timeout is taken as left behind and taken over.
    if (lockFile.exists() && System.currentTimeMillis() - lockFile.lastModified() < timeoutMillis) {
      System.err.println("Error: another instance is running (lock file " + lockFile + ")");
      System.exit(1);
    }
    touch();
    Thread t = new Thread(group, this, "Watchdog");
    t.setDaemon(true);
    t.start();
  }

  private void touch()
  {
    try {
      // Created when missing, otherwise only its timestamp is refreshed, which is what other
      // instances compare.
      if (!lockFile.createNewFile()) {
        lockFile.setLastModified(System.currentTimeMillis());
      }
    } catch (IOException e) {
      System.err.println("Error: cannot write lock file " + lockFile + " (" + e.getMessage() + ")");
    }
  }

  public void run()
  {
    while (true) {
      try {
        // Half the timeout, at least one second: the default 20 gives 10000 ms.
        Thread.sleep(Math.max(1000, timeoutMillis / 2));
      } catch (InterruptedException e) {
        return;
      }
      touch();
    }
  }
}
