package unnamed;

import com.brinono.cgate.config.ConfigUnknownParameterException;

/**
 * Starts the secure (SSL) command port when secure.enable is "yes". The secure.* keystore
 * options, secure.enable among them, are marked obsolete in ConfigDefaults, so by default no
 * secure port is started.
 */
public final class SecureManager
{
  private SecureManager()
  {
  }

  public static void start3()
  {
    ConfigItem item;
    try {
      // A missing key means no secure port.
      item = ConfigStore.instance.getItem("secure.enable");
    } catch (ConfigUnknownParameterException e) {
      return;
    }
    // Only "yes", in any case, starts it; an obsolete item never does, whatever its value.
    if (item.isObsolete() || !"yes".equalsIgnoreCase(item.value)) {
      return;
    }
    new Thread(new CommandServer(true), "SecureCommandServer").start();
  }
}
