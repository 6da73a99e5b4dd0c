package unnamed;

import com.brinono.cgate.config.ConfigException;
import com.brinono.cgate.config.ConfigFileNotFoundException;
import com.brinono.cgate.config.ConfigUnknownParameterException;
import com.brinono.cgate.config.ConfigValueNotDifferentException;
import com.brinono.cgate.sys.SysEvent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Vector;

/**
 * The global configuration: every parameter registered by ConfigDefaults, with the values read
 * from the config file. The file holds one name=value line per parameter; blank lines and lines
 * starting with # are ignored.
 */
public final class ConfigStore implements ConfigProvider
{
  /**
   * Eager singleton. global is the same object, so both names see one parameter set.
   */
  public static ConfigStore instance = new ConfigStore();

  /** The store seen as the "global" configurable object of the CONFIG commands. */
  public static ConfigStore global = instance;

  /** Null until init() has registered the defaults. */
  public static ConfigValues parameters = null;

  /** The file last loaded, used when load or save is given no file name. */
  private String fileName = "C-GateConfig.txt";

  private ConfigStore()
  {
  }

  /** Registers every parameter at its default value. */
  public void init()
  {
    // Defaults go into a fresh set that is published only at the end. A failure is only logged,
    // and the entries registered so far are still published.
    ConfigValues values = new ConfigValues();
    try {
      ConfigDefaults.registerDefaults(values);
    } catch (ConfigException e) {
      SysEvent.log(1, SysEvent.CONFIG_WARNING_ID, null, "Config defaults: " + e.getMessage());
    }
    parameters = values;
  }

  /**
   * Reads name=value lines from the file (or the file last loaded when null). A line without
   * "=" is a ConfigException. An unknown name is a ConfigException when strict, otherwise a
   * message in the result. On a reload, a changed parameter that applies only on restart adds a
   * message saying so.
   */
  public MethodResult loadConfig(String file, boolean strict, boolean reload)
      throws ConfigException
  {
    // Each entry point initialises on first use, so the store works without an explicit init().
    if (parameters == null) {
      init();
    }
    if (file == null) {
      file = fileName;
    }
    File f = new File(file);
    if (!f.isFile()) {
      throw new ConfigFileNotFoundException("Config file not found: " + file);
    }
    // Remembered only once the file exists, so a failed load leaves save() on the previous file.
    fileName = file;
    Vector<String> messages = new Vector<String>();
    try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8))) {
      String line;
      int lineNumber = 0;
      while ((line = in.readLine()) != null) {
        lineNumber++;
        line = line.trim();
        // Lines are trimmed first, so indented comments and whitespace-only lines are skipped too.
        if (line.length() == 0 || line.startsWith("#")) {
          continue;
        }
        int eq = line.indexOf('=');
        // eq == 0 is a line starting with '=', which has no name. Lines before this one stay
        // applied when it throws.
        if (eq <= 0) {
          throw new ConfigException("line " + lineNumber + ": expected name=value: " + line);
        }
        String name = line.substring(0, eq).trim();
        // Only the first '=' splits, so "a=b=c" sets a to "b=c".
        String value = line.substring(eq + 1).trim();
        ConfigItem item;
        try {
          item = parameters.getParameter(name);
        } catch (ConfigUnknownParameterException e) {
          // Strict loading stops at the first unknown name, and earlier lines keep their new
          // values.
          if (strict) {
            throw e;
          }
          messages.add("unknown parameter " + name + " (line " + lineNumber + ")");
          continue;
        }
        // updateMode 1 is a restart-only parameter. Its value is stored now all the same.
        if (reload && item.updateMode == 1 && !value.equals(item.value)) {
          messages.add(name + ": new value applies after restart");
        }
        item.value = value;
        item.checkDeprecation();
        item.logWarning();
      }
    } catch (IOException e) {
      throw new ConfigException("Can't read " + file + ": " + e.getMessage());
    }
    MethodResult result = new MethodResult(true);
    if (messages.size() > 0) {
      result.messages = messages;
    }
    return result;
  }

  /**
   * Writes every parameter that is not obsolete as name=value, sorted by name, each after its
   * description as a comment. A parameter without a value is written commented out, so reading
   * the file back leaves it unset. A null file name means the file last loaded.
   */
  public void save(String file) throws ConfigException
  {
    if (parameters == null) {
      init();
    }
    if (file == null) {
      file = fileName;
    }
    // FileOutputStream truncates the file on open, so a failure partway leaves it incomplete.
    try (PrintWriter out = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8))) {
      for (Iterator<String> i = parameters.sortedNames(); i.hasNext(); ) {
        ConfigItem item = parameters.getParameter(i.next());
        if (item.isObsolete()) {
          continue;
        }
        out.println("# " + item.getOriginalValue());
        // The loader skips "#name=" as a comment, so reading it back leaves the parameter unset.
        out.println((item.value == null ? "#" + item.name + "=" : item.name + "=" + item.value));
        out.println();
      }
      // PrintWriter does not throw on write errors; checkError is the only way to see them.
      if (out.checkError()) {
        throw new ConfigException("Can't write " + file);
      }
    } catch (IOException e) {
      throw new ConfigException("Can't write " + file + ": " + e.getMessage());
    }
  }

  public ConfigItem getItem(String name) throws ConfigUnknownParameterException
  {
    if (parameters == null) {
      init();
    }
    return parameters.getParameter(name);
  }

  /** Parameter names in sorted order. */
  public Iterator<String> keys()
  {
    if (parameters == null) {
      init();
    }
    return parameters.sortedNames();
  }

  public boolean contains(String name)
  {
    if (parameters == null) {
      init();
    }
    return parameters.hasParameter(name);
  }

  public boolean isProjectSetting(String name)
  {
    // contains() runs first, so an unknown name gives false rather than a null lookup.
    return contains(name) && parameters.parameters.get(name).isProject();
  }

  public boolean isNetworkSetting(String name)
  {
    return contains(name) && parameters.parameters.get(name).isNetwork();
  }

  /** Sets the value in the given set (a project's), or globally when that is null. */
  public void setValue(String name, String value, ConfigValues context) throws ConfigException
  {
    ConfigItem item = getItem(name);
    // A null context sets the global value directly, with no not-different check as in
    // setConfigValue.
    if (context == null) {
      item.value = value;
      return;
    }
    // A project set lacking the name is given the global item before its value is set.
    if (!context.hasParameter(name)) {
      context.addParameter(item);
    }
    context.setValue(name, value);
  }

  @Override
  public ConfigValues getContext()
  {
    return parameters;
  }

  /** The parameter, or null when unknown. */
  @Override
  public ConfigItem getConfigParameter(String name)
  {
    return contains(name) ? parameters.parameters.get(name) : null;
  }

  @Override
  public void setConfigValue(String name, String value)
      throws ConfigUnknownParameterException, ConfigValueNotDifferentException
  {
    ConfigItem item = getItem(name);
    // Null-safe comparison: null over null, or an equal string, is rejected as no change.
    if (value == null ? item.value == null : value.equals(item.value)) {
      throw new ConfigValueNotDifferentException();
    }
    item.value = value;
  }

  /** Globally, removing a value means going back to the default. */
  @Override
  public void removeConfigParameter(String name) throws ConfigUnknownParameterException
  {
    ConfigItem item = getItem(name);
    // Resets even when the value already equals the default; no not-different exception is thrown
    // here.
    item.value = item.defaultValue;
  }
}
