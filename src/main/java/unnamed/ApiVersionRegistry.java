package unnamed;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The API versions the gateway announces, read once from api.txt in the config directory on
 * first use. Names are kept in lower case, so lookups ignore case.
 */
public final class ApiVersionRegistry
{
    private static ArrayList<ApiVersion> versions = null;

    private ApiVersionRegistry()
    {
    }

    /**
     * Synchronized so that only one thread reads api.txt and every caller sees the same list.
     */
    private static synchronized ArrayList<ApiVersion> getList()
    {
        if (versions == null)
        {
            // The list is filled before it is stored; if the read throws, versions stays null and
            // the next call tries again.
            ArrayList<ApiVersion> list = new ArrayList<ApiVersion>();
            ApiVersionFileReader.readApiVersions(list);
            versions = list;
        }
        return versions;
    }

    /** The version entry with the given name, or null when api.txt has none. */
    public static ApiVersion lookup(String name)
    {
        // A null name throws here; lower-casing it matches the lower-case names that are stored.
        String key = name.toLowerCase();
        for (ApiVersion v : getList())
        {
            if (key.equals(v.name))
            {
                return v;
            }
        }
        return null;
    }

    /** Every entry, in file order. */
    public static Iterator<ApiVersion> getVersions()
    {
        return getList().iterator();
    }
}
