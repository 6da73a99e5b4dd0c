package unnamed;

import java.lang.reflect.Constructor;

/**
 * This class bundles every thing needed by a method object into one package.
 *
 */
public final class MethodInfo {

    /**
     * Flags for the method.
     */
    public int flags;

    /**
     * Minimum args.
     */
    public int minArgs;

    /**
     * Maximum args.
     */
    public int maxArgs;

    /**
     * Usage
     */
    public String usage;

    /**
     * Description
     */
    public String description;

    /**
     * The constructor of the target class.
     */
    public Constructor<?> constructor = null;

    /**
     * Target class.
     */
    public Class<?> targetClass;

    /**
     * classname
     */
    public String className;

}
