/*
 * Holds one configuration parameter: its name, its default, original and current value, and
 * integer codes for scope, update mode, change mode and hint. create registers a new item in a
 * ConfigValues set only when the key is not there yet, and copy duplicates an item along with its
 * current value. validate runs checkDeprecation, which may set warning and, for an obsolete item,
 * reset the value to the default. It then logs the warning and throws if one was set. The scope
 * and update codes double as indexes into the name arrays, so they must stay within 0..3.
 */
package unnamed;

import com.brinono.cgate.config.ConfigException;
import com.brinono.cgate.config.ConfigUnknownParameterException;
import com.brinono.cgate.sys.SysEvent;

/**
 * An individual configuration parameter. It holds a default value, an
 * original value and an actual value, along with its scope, update mode,
 * change mode and deprecation hint.
 * The actual value starts out as the default value.
 *
 */

public final class ConfigItem
{
  public String name = null;
  public String value = null;
  public String defaultValue = null;
  public String originalValue = null;

  /**
   * Scope codes 0..3; each code is also the index of its name in scopeNames, so getScopeName
   * relies on the two staying aligned.
   */
  private static int SCOPE_UNKNOWN = 0;
  private static int SCOPE_GLOBAL  = 1;
  private static int SCOPE_PROJECT = 2;
  private static int SCOPE_NETWORK = 3;

  public int scope = SCOPE_UNKNOWN;
  private String [] scopeNames = {"unknown", "global", "project", "network"};

  /**
   * Update codes 0..3 index updateModeNames in the same way.
   */
  private static int UPDATE_UNKNOWN   = 0;
  private static int UPDATE_RESTART   = 1;
  private static int UPDATE_CLOSEOPEN = 2;
  private static int UPDATE_IMMEDIATE = 3;

  int updateMode = UPDATE_UNKNOWN;
  private String [] updateModeNames =
      {"unknown", "restart", "closeopen", "immediate"};

  /**
   * Change modes read by shouldApply: 0 always applies, 1 applies only when the value is not the
   * default.
   */
  private static int MODE_ALWAYS      = 0;
  private static int MODE_IF_CHANGED  = 1;

  int changeMode  = MODE_ALWAYS;

  /**
   * Hint codes drive checkDeprecation and isObsolete; any other value behaves like 0 in both.
   */
  private static int HINT_NONE        = 0;
  private static int HINT_DEPRECATED  = 1;
  private static int HINT_OBSOLETE    = 2;

  public int hint       = HINT_NONE;

	public ConfigItem (String name, String defaultValue,
            String originalValue, int scope, int updateMode, int changeMode,
            int hint)
	{
		this.name = name;
		this.defaultValue = defaultValue;
		// The current value starts out equal to the default, so hasLocalValue is false and
		// isAtDefault is true until setValue is called.
		this.value = defaultValue;
		this.originalValue = originalValue;
		this.scope = scope;
        this.updateMode = updateMode;
		this.changeMode = changeMode;
        this.hint = hint;
	}

	public final String getDefaultValue()
	{
		return defaultValue;
	}

	public final String getOriginalValue()
	{
		return originalValue;
	}

	public final String getName()
	{
		return name;
	}

    private int getScope()
    {
        return scope;
    }

    public final String getValue()
    {
        return value;
    }

	private void setDefaultValue (String defaultValue)
	{
		this.defaultValue = defaultValue;
	}

	private void setOriginalValue (String originalValue)
	{
		this.originalValue = originalValue;
	}
	private void setName (String newName)
	{
		this.name = newName;
	}
    private void setScope(int scopeValue)
    {
        this.scope = scopeValue;
    }

	public final void setValue (String value)
	{
		this.value = value;
	}

	/** True when the value was set to something other than the default. */
	public final boolean hasLocalValue()
	{
		// A null value never counts as local, while a non-null value against a null default does;
		// value "5" with default "5" gives false.
		return value != null && !value.equals(defaultValue);
	}

	private int getUpdateMode()
	{
		return updateMode;
	}

	private void setUpdateMode(int value)
	{
		this.updateMode = value;
	}

    private int getChangeMode()
    {
        return changeMode;
    }

    private void setChangeMode (int value)
    {
        this.changeMode = value;
    }

    public final boolean shouldApply()
    {
        switch(changeMode)
        {
        case 0: // MODE_ALWAYS
            return true;
        case 1: // MODE_IF_CHANGED
            // Right after construction, value and defaultValue are the same reference, so an
            // untouched item in mode 1 returns false.
            if (defaultValue != value)
                return true;
            return false;
        }
        // Change modes other than 0 and 1 fall through to true.
        return true;
    }

    private boolean isGlobalOrProject()
    {
        if (scope == SCOPE_GLOBAL || scope == SCOPE_PROJECT)
            return true;
        return false;
    }

    public final boolean isProjectOrNetwork()
    {
        if (scope == SCOPE_PROJECT || scope == SCOPE_NETWORK)
            return true;
        return false;
    }

    public final boolean isProject()
    {
        if (scope == SCOPE_PROJECT)
            return true;
        return false;
    }

    public final boolean isNetwork()
    {
        if (scope == SCOPE_NETWORK)
            return true;
        return false;
    }

    public static void create ( ConfigValues context, String key, String originalValue,
        String defaultValue, int scope, int updateMode, int changeMode, int hint)
        throws ConfigException
    {
        ConfigItem parameter;

        // Both a key and a target set are required; a null default or original value is accepted.
        if (key == null || context == null)
            throw new ConfigException ("Missing bundle or name");

        parameter = new ConfigItem (key, defaultValue, originalValue, scope,
                        updateMode, changeMode, hint);
        try
        {
            // getParameter throws ConfigUnknownParameterException when the key is absent, so the
            // store happens in the catch, and reaching the throw below means the key already
            // exists.
            context.getParameter (key);
        }
        catch (ConfigUnknownParameterException ex)
        {
            // Stored as is rather than copied as addParameter does, so later changes made through
            // this item show in the set.
            context.storeParameter (parameter);
            return;
        }

        throw new ConfigException
            ("Attempt to create already existing config parameter: " + key);
    }

    public final ConfigItem copy()
    {
        ConfigItem parameter;

        parameter = new ConfigItem (name, defaultValue, originalValue, scope,
                        updateMode, changeMode, hint);
        // The constructor resets value to the default, so the current value has to be copied over
        // afterwards.
        parameter.value = value;
        return parameter;
    }

    public final String getUpdateModeName()
    {
        // An updateMode outside 0..3 throws ArrayIndexOutOfBoundsException here, as does a scope
        // outside 0..3 in getScopeName.
        return updateModeNames[updateMode];
    }

    public final String getScopeName()
    {
        return scopeNames[scope];
    }

    public String warning = null;

    public final void logWarning()
    {
        // Nothing is logged until checkDeprecation, or a direct assignment to the public field,
        // has set warning.
        if (warning != null)
            SysEvent.log(8, 938,
                null,"config warning: "+warning);
    }

    private boolean isAtDefault()
    {
        // A missing default or value counts as being at the default, so a deprecated item with
        // either one null gets no warning.
        if (defaultValue == null || value == null)
            return true;
        return defaultValue.equals (value);
    }

    public final void checkDeprecation()
    {
        switch (hint)
        {
        case 0: // HINT_NONE
            break;
        case 1: // HINT_DEPRECATED
            // Example: a deprecated item with default "10" and value "20" gets the warning ending
            // in name=20.
            if (!isAtDefault())
                warning = "deprecated option has non-default value: "
                    + name + "=" + value;
            break;
        case 2: // HINT_OBSOLETE
            // An obsolete item always warns and loses any value that was set, so it behaves as if
            // it had never been configured.
            warning = "obsolete option will be ignored: " + name;
            value = defaultValue;
            break;
        }
    }

    public final Boolean isObsolete()
    {
        switch (hint)
        {
        case 0: // HINT_NONE
            return false;
        case 1: // HINT_DEPRECATED
            return false;
        case 2: // HINT_OBSOLETE
            return true;
        }

        return false;
    }

    /**
     * Dumped at startup unless obsolete or, for an item that applies only when changed, still at
     * its default.
     */
    public final boolean isDumpable()
    {
        // Obsolete items are never dumped; all others follow shouldApply.
        return !isObsolete() && shouldApply();
    }

    /**
     * Checks the item against its deprecation hint and logs any warning; a warning is also thrown
     * as a ConfigException.
     */
    public final void validate() throws ConfigException
    {
        // checkDeprecation must run first so that logWarning and the throw see its warning, and so
        // an obsolete item's value is already reset when the exception is raised.
        checkDeprecation();
        logWarning();
        if (warning != null)
            throw new ConfigException(warning);
    }
}
