/*
 * Names a managed object and derives its addressing strings on demand: a full path built from the
 * parent's path, a short path with the leading //-prefixed segment removed, and an alias for
 * nested objects. Each getter calls resolvePaths first, so results follow the current parent and
 * name. Static settings are read once from configuration. They decide whether project names are
 * hidden, whether 1.0-style aliases are shown, and whether a shared StringResolver supplies
 * display tags.
 */
package com.brinono.cgate.sys;

import unnamed.ManagedObject;
import unnamed.ConfigUtil;
import unnamed.StringResolver;

public class ObjectSignature {
	/**
	 * Starting level for each new signature; setDefaultLevel affects only signatures built
	 * afterwards.
	 */
	private static int defaultLevel = 5;
	private static boolean useV1Addressing = false;
	private static boolean tagNameOutput = false;
	private static boolean hideProjectNames = false;
	private static StringResolver nameFormatter;
	private static String separator = "/";
	private static int idWidth = 9;
	private static int nameWidth = 7;
	private static int pathDepth = 5;
	private static int listLevel = 3;
	private static int zeroLevel = 0;
	private String name;
	private String path;
	public String alias;
	private String shortPath;
	private ManagedObject parent = null;
	private boolean nested;
	public int level = 5;

	static {
		hideProjectNames = ConfigUtil.getConfigValue(
				"hide-project-names", "no").equalsIgnoreCase("yes");
		useV1Addressing = ConfigUtil.getConfigValue("use-1.0-addressing",
				"no").equalsIgnoreCase("yes");
		tagNameOutput = ConfigUtil.getConfigValue("tag-name-output", "no")
				.equalsIgnoreCase("yes");

		// 1.0 addressing always implies that project names are hidden.
		hideProjectNames |= useV1Addressing;
	}

	public ObjectSignature() {
		this.level = defaultLevel;
	}

	public static boolean isV1Addressing() {
		return useV1Addressing;
	}

	public final void setName(String name) {
		assign(name, null, false);
	}

	public final void setNumber(int number, ManagedObject parent, boolean nested) {
		this.name = Integer.toString(number);
		assign(this.name, parent, nested);
	}

	/**
	 * Stores the parts only; the paths are rebuilt on the next getter call.
	 */
	public final void assign(String name, ManagedObject parent, boolean nested) {
		this.name = name;
		this.nested = nested;
		this.parent = parent;
	}

	/**
	 * Example: parent path //P/254, name 56, not nested, gives path //P/254/56; the first / after
	 * index 2 is at index 3, so shortPath becomes 254/56. With hide-project-names on, a parent
	 * path starting with // is dropped and the path is just 56.
	 */
	private void resolvePaths() {
		String pathSuffix;
		if (this.parent != null) {
			ManagedObject pUnit = this.parent;
			ObjectSignature par = pUnit.signature;
			if (par != null) {
				String signature = par.getPath();
				if (hideProjectNames && signature.startsWith("//"))
					signature = null;
				// Plain concatenation applies unless this object is nested and its parent is not.
				if ((!this.nested || par.nested)) {
					if (signature != null)
						this.path = (signature + separator + this.name);
					else
						this.path = this.name;
				} else {
					// a nested object under a non-nested parent lives below "p"
					if (signature != null)
						this.path = (signature + separator + 'p' + separator + this.name);
					else
						this.path = ("p" + separator + this.name);
					ObjectSignature owner = par;
					par.resolvePaths();
					// The alias is # plus the parent's alias, a dot and this name; the parent is
					// resolved first so its alias is current.
					this.alias = ("#" + owner.alias + "." + this.name);
				}
			} else {
				this.path = this.name;
			}
		} else {
			this.path = this.name;
		}
		pathSuffix = this.path;
		// A path of three characters or fewer, or one with no / after index 2, keeps its full form
		// as shortPath.
		if ((pathSuffix != null) && pathSuffix.startsWith("//"))
			if (pathSuffix.length() > 3) {
				int p = pathSuffix.indexOf("/", 2);
				if (p >= 2)
					this.shortPath = pathSuffix.substring(p + 1, pathSuffix.length());
				else
					this.shortPath = pathSuffix;
			} else {
				this.shortPath = pathSuffix;
			}
		else
			this.shortPath = pathSuffix;
	}

	public final void setAlias(String a) {
		this.alias = a;
	}

	private String getAlias() {
		resolvePaths();
		return this.alias;
	}

	public final String getPath() {
		resolvePaths();
		return this.path;
	}

	private boolean isNested() {
		return this.nested;
	}

	public final String getDisplayName() {
		resolvePaths();
		String ans = null;
		// Order of preference: a non-empty tag from the formatter when tag output is on, then the
		// alias under 1.0 addressing, then the path.
		if (tagNameOutput && (nameFormatter != null)
				&& ((ans = nameFormatter.findValue(this.path)) != null)
				&& (ans.length() > 0))
			return ans;
		if (useV1Addressing)
			if (this.alias != null)
				return this.alias;
		return this.path;
	}

	public final String getFormatted() {
		resolvePaths();
		if (nameFormatter != null)
			return nameFormatter.findKey(this.path);
		return null;
	}

	private String getRawPath() {
		resolvePaths();
		return this.path;
	}

	public final String getShortPath() {
		resolvePaths();
		return this.shortPath;
	}

	private void setLevel(int accessLevel) {
		this.level = accessLevel;
	}

	public static void setDefaultLevel(int level) {
		defaultLevel = level;
	}

	public final int getLevel() {
		return this.level;
	}

	private boolean isWithinLevel(int thisLevel) {
		if (thisLevel <= this.level)
			return true;
		return false;
	}

	public static void setNameFormatter(StringResolver nf) {
		nameFormatter = nf;
	}

	/**
	 * Applies the same trimming rule as the shortPath step in resolvePaths to any given path.
	 */
	private static String stripHostPrefix(String path) {
		if ((path != null) && path.startsWith("//"))
			if (path.length() > 3) {
				int p = path.indexOf("/", 2);
				if (p >= 2)
					return path.substring(p + 1, path.length());
				else
					return path;
			} else {
				return path;
			}
		else
			return path;
	}

	public static int getDefaultLevel() {
		return defaultLevel;
	}
}
