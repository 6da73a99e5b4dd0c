/*
 * Canonicalizes project, network and address names: each is upper-cased, and project and address
 * names also lose a leading "//" and one trailing "/". Project and network names are then checked
 * against a set of forbidden characters, and a name that fails any check comes back as null.
 * Network names must additionally be one to eight characters, all with codes between 32 and 96.
 */
package unnamed;

public final class NameUtils
  {

     public static String normalizeProjectName(String _name)
     {
        String name = null;
        // For "//home/" the result is "HOME". Null or empty input leaves name null, which
        // hasValidChars rejects, so null is returned.
        if (_name != null && _name.length() != 0)
          {
             name = new String(_name.toUpperCase());
             if (name.startsWith("//"))
               {
                  name = name.substring(2);
               }
             if (name.charAt(name.length() - 1) == '/')
               {
                  name = name.substring(0, name.length() - 1);
               }
          }
        if (!hasValidChars(name))
          {
             return null;
          }
        return name;
     }

     public static String normalizeNetworkName(String _name)
     {
        String name = null;
        if (_name == null || _name.length() == 0)
          {
             return null;
          }
        name = new String(_name.toUpperCase());
        if (!hasValidChars(name)
               || !isValidShortName(name))
          {
             return null;
          }
        return name;
     }

     public static boolean hasValidChars(String str)
     {
        if (str == null)
          {
             return false;
          }
        if (str.length() <= 0)
          {
             return false;
          }
        for (int i = 0; i < str.length(); i++)
          {
             char x = str.charAt(i);
             // Any of these characters, a space, or one of '!', '#', '=' and '@' makes the name
             // invalid, as does a null or empty string.
             if (x == '"' || x == '*' || x == '/' || x == ':' || x == '<'
                    || x == '>' || x == '?' || x == '\\')
               {
                  return false;
               }
             if (x == ' ')
               {
                  return false;
               }
             if (x == '!' || x == '#' || x == '=' || x == '@')
               {
                  return false;
               }
          }
        return true;
     }

     public static boolean isValidShortName(String val)
     {
        char[] vals = val.toCharArray();
        if (vals.length <= 0)
          {
             return false;
          }
        if (vals.length > 8)
          {
             return false;
          }
        for (int i = 0; i < vals.length; i++)
          {
             // Codes must lie in 32..96, which excludes lowercase letters (97 and up), so names
             // are upper-cased before this check. "NET1" passes, while a name of nine or more
             // characters fails the length test.
             if (vals[i] < 32 || vals[i] > 96)
               {
                  return false;
               }
          }
        return true;
     }

     /**
      * Trims like normalizeProjectName but validates no characters: "//home/254/" gives
      * "HOME/254".
      */
     public static String normalizeAddress(String add)
     {
        String name = null;
        if (add == null || add.length() == 0)
          {
             return null;
          }
        name = new String(add.toUpperCase());
        if (name.startsWith("//"))
          {
             name = name.substring(2);
          }
        if (name.charAt(name.length() - 1) == '/')
          {
             name = name.substring(0, name.length() - 1);
          }
        return name;
     }

  }
