/*
 * Turns a textual address into the managed objects it names. resolveAddress first looks the whole
 * string up in ObjectRegistry, takes a project from a leading "//project" part, lets the
 * registered resolvers rewrite the address (across every project when it starts with "!"), then
 * rewrites dots and inner "//" into slash paths and hands the tokens to the object registered
 * under the project name, which collects the matches. getNetwork runs the same pipeline on the
 * first path segment only and returns a network or null. The remaining static helpers parse
 * numbers, levels, times, flags and keys from tokens, and the shared resolvers list is filled
 * through addResolver.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.cbus.core.CBusNetwork;
import com.brinono.cgate.sys.AddressNotUniqueException;
import com.brinono.cgate.sys.AddressParseException;
import com.brinono.cgate.sys.AddressSyntaxException;
import com.brinono.cgate.sys.DoesNotExistException;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public final class AddressResolver
  {

     /**
      * Resolvers are consulted in insertion order; the first one whose resolve returns non-null
      * supplies the candidate addresses and the rest are not asked.
      */
     private static Vector resolvers = new Vector();

     /**
      * Trace for "//HOME/254.56" when no resolver answers: the prefix gives project "HOME" and
      * offset 6, the first dot becomes "/~/" giving "//HOME/254/~/56", the leading "//" is left
      * alone, and substring(6) leaves "/254/~/56". The object registered as "HOME" then resolves
      * the tokens "254", "~", "56". The direct match on the whole text, if any, is put in front of
      * those matches.
      */
     public static EntityList resolveAddress(String defaultProject,
                                                   String checkAddress,
                                                   boolean includeAll,
                                                   String methodName)
        throws AddressParseException
     {
        EntityList result = new EntityList();
        if (checkAddress == null || checkAddress.length() <= 0)
          {
             throw new AddressSyntaxException("Address is null");
          }
        // See if the address exists as is
        EntityList directResult = null;
        boolean foundDirect = false;
        // The direct lookup on the whole trimmed text serves both as the fallback when the prefix
        // or path is rejected and as the front of the final result.
        directResult = ObjectRegistry.lookupAll(checkAddress.trim());
        if (directResult != null && directResult.events.size() > 0)
          {
             foundDirect = true;
          }
        // Number of leading characters taken up by the project part
        int offset = 0;
        // If the address starts with '//', resolve project first
        if (checkAddress.trim().startsWith("//"))
          {
             // Searching from index 2 skips the leading "//", so pos is the slash that ends the
             // project name, or -1 when the address is only a project.
             int pos = checkAddress.trim().indexOf("/", 2);
             if (pos < 0)
               {
                  // For "//HOME" the project becomes "HOME" and the offset is 6, the full length,
                  // so the project object is handed an empty tokenizer.
                  if (checkAddress.trim().length() > 2)
                    {
                       // The address is just a project name
                       defaultProject = checkAddress.trim()
                          .substring(2, checkAddress.trim().length());
                       offset = checkAddress.trim().length();
                    }
                  else
                    {
                       // Fall back to the direct match
                       if (foundDirect)
                         {
                            return directResult;
                         }
                       throw new AddressSyntaxException("Null project address");
                    }
               }
             else
               {
                  // At least one character must sit between "//" and the next slash: "///254" has
                  // pos 2 and is rejected, while "//A/254" has pos 3 and gives project "A".
                  if (pos >= 3)
                    {
                       defaultProject = checkAddress.trim().substring(2, pos);
                       offset = pos;
                    }
                  else
                    {
                       // Fall back to the direct match
                       if (foundDirect)
                         {
                            return directResult;
                         }
                       throw new AddressSyntaxException("Bad project address");
                    }
               }
          }
        String[] addresses = null;
        Enumeration e = resolvers.elements();
        while (e.hasMoreElements() && (addresses == null))
          {
             Resolver resolver = (Resolver) e.nextElement();
             // Each resolver sees the trimmed address with any "//project" prefix still attached,
             // plus the project from that prefix or the caller's default, which may still be null
             // here.
             addresses = resolver.resolve(defaultProject, checkAddress.trim());
          }
        // If the address starts with '!', try resolving it against each
        // local project
        if (addresses == null && checkAddress.trim().startsWith("!"))
          {
             // Reached only when no resolver accepted the address under the current project. Each
             // resolver is tried against every project name in turn, and the first project that
             // yields addresses becomes the default project for the lookups below.
             String[] projects = ProjectRegistry.getProjectNames();
             e = resolvers.elements();
             while (e.hasMoreElements() && (addresses == null))
               {
                  Resolver resolver = (Resolver) e.nextElement();
                  for (int i = 0; i < projects.length && addresses == null; i++)
                    {
                       addresses = resolver.resolve(projects[i],
                                                    checkAddress.trim());
                       if (addresses != null)
                         {
                            defaultProject = projects[i];
                         }
                    }
               }
          }
        // We may resolve to several addresses
        if (addresses == null)
          {
             // Without a rewrite, the address itself is the single candidate and the
             // project-prefix offset still applies.
             addresses = new String[1];
             addresses[0] = checkAddress.trim();
          }
        else
          {
             // Resolver output is tokenized from its first character, so the offset measured on
             // the original text is dropped.
             offset = 0;
          }
        for (int j = 0; j < addresses.length; j++)
          {
             // Ignore null addresses
             if (addresses[j] == null)
               {
                  continue;
               }
             // Replace the first dot with /~/
             String checkEach = addresses[j];
             // Addresses starting with '#' get no "/~/" marker; the loop below turns all their
             // dots into plain separators.
             if (!checkEach.startsWith("#"))
               {
                  if (checkEach.indexOf(".") >= 0)
                    {
                       int dotPos = checkEach.indexOf(".");
                       // Only the first dot is marked: "254.56.1" becomes "254/~/56.1", and the
                       // later loop turns it into "254/~/56/1".
                       checkEach = checkEach.substring(0, dotPos) + "/~/"
                          + checkEach.substring(dotPos + 1,
                                                checkEach.length());
                    }
               }
             // Replace the first double slash with /~/
             int doublePlace = checkEach.indexOf("//");
             // The test is > 0, so a leading "//" project prefix is kept and only an inner "//" is
             // marked, as when "254//56" becomes "254/~/56".
             if (doublePlace > 0)
               {
                  checkEach = checkEach.substring(0, doublePlace) + "/~/"
                     + checkEach.substring(doublePlace + 2,
                                           checkEach.length());
               }
             // Replace a leading '#' with "p/"
             StringBuffer sb = new StringBuffer(checkEach.trim());
             // For "#7.3" the buffer becomes "p/7.3" and then "p/7/3", which gives the tokens "p",
             // "7" and "3".
             if (sb.charAt(0) == '#')
               {
                  sb = sb.replace(0, 1, "p/");

               }
             for (int k = 0; k < sb.length(); k++)
               {
                  if (sb.charAt(k) == '.')
                    {
                       sb.setCharAt(k, '/');
                    }
               }
             String remaining = sb.toString().substring(offset);
             // Because returnDelims is false, leading or doubled slashes produce no empty tokens,
             // so "/254/~/56" yields exactly three tokens.
             StringTokenizer tok =
                new StringTokenizer(remaining, "/", false);
             // When neither the prefix, the "!" search nor the caller supplied a project, the
             // configured "project.default" is used, falling back to "system". The value then
             // stays set for the remaining candidates.
             if (defaultProject == null)
               {
                  defaultProject = ConfigUtil.getConfigValue(
                     "project.default", "system");
               }
             EntityList projMatches =
                ObjectRegistry.lookupAll(defaultProject);
             // Usually one object matches the project name, but "*" makes lookupAll return every
             // registered object. All of them receive the same tokenizer instance.
             for (e = projMatches.events.elements(); e.hasMoreElements();)
               {
                  try
                    {
                       ManagedObject obj = (ManagedObject) e.nextElement();
                       obj.resolve(tok, false, result, includeAll,
                                   methodName);
                    }
                  catch (AddressParseException ex)
                    {
                       // A rejection by any project object ends the whole call. The direct match
                       // is returned if there was one. Otherwise the error is rethrown as a plain
                       // AddressParseException that carries only the message, so callers cannot
                       // tell a syntax error apart here.
                       if (foundDirect)
                         {
                            return directResult;
                         }
                       throw new AddressParseException(ex.getMessage());
                    }
               }
          }
        // If we found a direct address, use that in addition to this
        if (directResult != null && directResult.events.size() > 0)
          {
             // Path matches are appended after the direct matches, so the directly registered
             // object comes first in the returned list.
             for (e = result.events.elements(); e.hasMoreElements();)
               {
                  directResult.add((ManagedObject) e.nextElement());
               }
             return directResult;
          }
        return result;
     }

     /**
      * Requires exactly one match: zero matches and several matches both throw
      * AddressNotUniqueException.
      */
     public final ManagedObject getUniqueObject(String defaultProject,
                                                String checkAddress,
                                                boolean includeAll,
                                                String methodName)
        throws AddressParseException
     {
        EntityList res =
           resolveAddress(defaultProject, checkAddress, includeAll, null);
        if (res.events.size() != 1)
          {
             throw new AddressNotUniqueException("Address " + checkAddress
                                                    + "not unique");
          }
        try
          {
             return res.get(0);
          }
        catch (ArrayIndexOutOfBoundsException ex)
          {
             throw new DoesNotExistException();
          }
     }

     /**
      * For "//HOME/254/3", the id "3" must parse (decimal or "$" hex) within
      * 0..MAX_NETWORK_NUMBER, and "//HOME/254" must resolve only to CBusNetwork objects. The
      * result is -1 when there is no slash, when the number is bad or out of range, when nothing
      * matches, or when any match is not a network. Address errors from resolveAddress propagate.
      */
     public final int getNetworkIndex(String project, String address)
        throws AddressParseException
     {
        int pos = address.lastIndexOf('/');
        if (pos == -1)
          {
             return -1;
          }
        String id = address.substring(pos + 1);
        address = address.substring(0, pos);
        int index = 0;
        try
          {
             index = parseNumberInRange(id, 0, CBusBaseNetwork.MAX_NETWORK_NUMBER);
          }
        catch (NumberFormatException nfe)
          {
             return -1;
          }
        EntityList res =
           resolveAddress(project, address, false, null);
        if (res.events.size() <= 0)
          {
             return -1;
          }
        for (Enumeration e = res.events.elements(); e.hasMoreElements();)
          {
             ManagedObject obj = (ManagedObject) e.nextElement();
             if (!(obj instanceof CBusNetwork))
               {
                  return -1;
               }
          }
        return index;
     }

     /**
      * Shares resolveAddress's prefix, resolver and rewrite steps, but a direct registry match
      * never rescues a bad project prefix or a rejected path. It only changes the error text.
      */
     public static CBusBaseNetwork getNetwork(String defaultProject,
                                              String checkAddress)
        throws AddressParseException
     {
        EntityList result = new EntityList();
        if (checkAddress == null || checkAddress.length() <= 0)
          {
             throw new AddressSyntaxException("Address is null");
          }
        // See if the address exists as is
        EntityList directResult = null;
        boolean foundDirect = false;
        directResult = ObjectRegistry.lookupAll(checkAddress.trim());
        if (directResult != null && directResult.events.size() > 0)
          {
             foundDirect = true;
          }
        // Number of leading characters taken up by the project part
        int offset = 0;
        // If the address starts with '//', resolve project first
        if (checkAddress.trim().startsWith("//"))
          {
             int pos = checkAddress.trim().indexOf("/", 2);
             if (pos < 0)
               {
                  if (checkAddress.trim().length() > 2)
                    {
                       // The address is just a project name
                       defaultProject = checkAddress.trim()
                          .substring(2, checkAddress.trim().length());
                       offset = checkAddress.trim().length();
                    }
                  else
                    {
                       if (foundDirect)
                         {
                            throw new AddressSyntaxException("No network specified");
                         }
                       throw new AddressSyntaxException("Null project address");
                    }
               }
             else
               {
                  if (pos >= 3)
                    {
                       defaultProject = checkAddress.trim().substring(2, pos);
                       offset = pos;
                    }
                  else
                    {
                       if (foundDirect)
                         {
                            throw new AddressSyntaxException("No network specified");
                         }
                       throw new AddressSyntaxException("Bad project address");
                    }
               }
          }
        String[] addresses = null;
        Enumeration e = resolvers.elements();
        while (e.hasMoreElements() && (addresses == null))
          {
             Resolver resolver = (Resolver) e.nextElement();
             addresses = resolver.resolve(defaultProject, checkAddress.trim());
          }
        // If the address starts with '!', try resolving it against each
        // local project
        if (addresses == null && checkAddress.trim().startsWith("!"))
          {
             String[] projects = ProjectRegistry.getProjectNames();
             e = resolvers.elements();
             while (e.hasMoreElements() && (addresses == null))
               {
                  Resolver resolver = (Resolver) e.nextElement();
                  for (int i = 0; i < projects.length && addresses == null; i++)
                    {
                       addresses = resolver.resolve(projects[i],
                                                    checkAddress.trim());
                       if (addresses != null)
                         {
                            defaultProject = projects[i];
                         }
                    }
               }
          }
        // We may resolve to several addresses
        if (addresses == null)
          {
             addresses = new String[1];
             addresses[0] = checkAddress.trim();
          }
        else
          {
             offset = 0;
          }
        for (int j = 0; j < addresses.length; j++)
          {
             // Ignore null addresses
             if (addresses[j] == null)
               {
                  continue;
               }
             // Replace the first dot with /~/
             String checkEach = addresses[j];
             if (!checkEach.startsWith("#"))
               {
                  if (checkEach.indexOf(".") >= 0)
                    {
                       int dotPos = checkEach.indexOf(".");
                       checkEach = checkEach.substring(0, dotPos) + "/~/"
                          + checkEach.substring(dotPos + 1,
                                                checkEach.length());
                    }
               }
             // Replace the first double slash with /~/
             int doublePlace = checkEach.indexOf("//");
             if (doublePlace > 0)
               {
                  checkEach = checkEach.substring(0, doublePlace) + "/~/"
                     + checkEach.substring(doublePlace + 2,
                                           checkEach.length());
               }
             // Replace a leading '#' with "p/"
             StringBuffer sb = new StringBuffer(checkEach.trim());
             if (sb.charAt(0) == '#')
               {
                  sb = sb.replace(0, 1, "p/");
               }
             for (int k = 0; k < sb.length(); k++)
               {
                  if (sb.charAt(k) == '.')
                    {
                       sb.setCharAt(k, '/');
                    }
               }
             String remaining = sb.toString().substring(offset);
             // Remove leading slashes
             while (remaining.startsWith("/"))
               {
                  remaining = remaining.substring(1);
               }
             // Keep only the part before the next slash
             String resolv = remaining;
             // For "//HOME/254.56" the rewritten remainder "/254/~/56" loses its leading slash and
             // is cut at the next slash, so only "254" is resolved.
             int slashPos = remaining.indexOf("/");
             if (slashPos >= 0)
               {
                  resolv = remaining.substring(0, slashPos);
               }
             StringTokenizer tok = new StringTokenizer(resolv, "/", false);
             if (defaultProject == null)
               {
                  defaultProject = ConfigUtil.getConfigValue(
                     "project.default", "system");
               }
             EntityList projMatches =
                ObjectRegistry.lookupAll(defaultProject);
             for (e = projMatches.events.elements(); e.hasMoreElements();)
               {
                  try
                    {
                       ManagedObject obj = (ManagedObject) e.nextElement();
                       // includeAll is always false here and no method name is passed.
                       obj.resolve(tok, false, result, false, null);
                    }
                  catch (AddressParseException ex)
                    {
                       throw new AddressParseException(ex.getMessage());
                    }
               }
          }
        // Return the first match if it is a network
        if (result.events.size() > 0)
          {
             // Only the first collected match is tested, so the result is null if that match is
             // not a network, even when a later match is one.
             ManagedObject obj = (ManagedObject) result.events.elements()
                .nextElement();
             if (obj instanceof CBusBaseNetwork)
               {
                  return (CBusBaseNetwork) obj;
               }
             else
               {
                  return null;
               }
          }
        return null;
     }

     /**
      * A leading "$" selects hexadecimal, so "$1F" gives 31 and "42" gives 42. Malformed text
      * throws NumberFormatException from Integer.parseInt, and a sign such as "-5" is accepted
      * here and left to the range checks.
      */
     public static int parseNumber(String ns)
     {
        if (ns.startsWith("$"))
          {
             return Integer.parseInt(ns.substring(1), 16);
          }
        else
          {
             return Integer.parseInt(ns, 10);
          }
     }

     /**
      * Bounds are inclusive, and an out-of-range value throws the same exception type as bad
      * syntax, so callers handle both together.
      */
     public static int parseNumberInRange(String ns, int min, int max)
     {
        int val = parseNumber(ns);
        if (val < min || val > max)
          {
             throw new NumberFormatException("out of range");
          }
        return val;
     }

     /**
      * A trailing "%" scales 0..100 onto 0..255, so "50%" gives 127; otherwise the value is a raw
      * level 0..255, so "$FF" gives 255. Any failure, including null input or a value out of
      * range, becomes NumberFormatException.
      */
     public static int parseLevel(String l)
     {
        int lev = 0;
        try
          {
             if (l.endsWith("%"))
               {
                  lev = parseNumberInRange(l.substring(0, l.length() - 1),
                                           0, 100);
                  lev = percentToLevel(lev);
               }
             else
               {
                  lev = parseNumberInRange(l, 0, 255);
               }
          }
        catch (Exception e)
          {
             throw new NumberFormatException("Can not parse level");
          }
        return lev;
     }

     /**
      * Consumes exactly one token; an exhausted tokenizer also ends in NumberFormatException.
      */
     public static int nextLevel(StringTokenizer tok)
     {
        try
          {
             String l = tok.nextToken();
             return parseLevel(l);
          }
        catch (Exception e)
          {
             throw new NumberFormatException("Can not parse level");
          }
     }

     /**
      * Reads one duration token as seconds: "30s" and "30" give 30, and "5m" gives 300. The token
      * is lowercased, so "5M" works too. With no token left, 0 is returned and nothing is
      * consumed. Minutes are capped at Integer.MAX_VALUE / 60, so multiplying by 60 cannot
      * overflow.
      */
     public static int parseTime(StringTokenizer tok, boolean noDefault)
     {
        int time = 0;
        try
          {
             if (!tok.hasMoreTokens())
               {
                  return time;
               }
             String ts = tok.nextToken().toLowerCase().trim();
             if (ts.endsWith("s"))
               {
                  time = parseNumberInRange(ts.substring(0, ts.length() - 1),
                                            0, Integer.MAX_VALUE);
               }
             else if (ts.endsWith("m"))
               {
                  time = parseNumberInRange(ts.substring(0, ts.length() - 1),
                                            0, Integer.MAX_VALUE / 60)
                     * 60;
               }
             else
               {
                  time = parseNumberInRange(ts, 0, Integer.MAX_VALUE);
               }
          }
        catch (Exception e)
          {
             throw new NumberFormatException("Can not parse time");
          }
        return time;
     }

     /**
      * The next token is consumed whether or not it equals "force" (compared case-insensitively).
      * A null or exhausted tokenizer gives false.
      */
     public static boolean isForce(StringTokenizer tok)
     {
        if (tok == null)
          {
             return false;
          }
        boolean force = false;
        if (tok.hasMoreTokens())
          {
             String l = tok.nextToken();
             if (l.equalsIgnoreCase("force"))
               {
                  force = true;
               }
          }
        return force;
     }

     /**
      * Integer division truncates: 100 gives 255, 50 gives 127 and 1 gives 2.
      */
     private static int percentToLevel(int percent)
     {
        return (percent * 255) / 100;
     }

     /**
      * Removes dashes and lowercases, so "Event-Level" becomes "eventlevel". ManagedObject builds
      * its property and method lookup keys with this.
      */
     public static String normalizeKey(String key)
     {
        StringBuffer sb = new StringBuffer(key);
        for (int i = 0; i < sb.length(); i++)
          {
             if (sb.charAt(i) == '-')
               {
                  sb.deleteCharAt(i);
               }
          }
        return sb.toString().toLowerCase();
     }

     /**
      * nextToken("") switches the tokenizer to an empty delimiter set, so the whole unread
      * remainder comes back as one token, which is then split again on delim. A spent tokenizer
      * yields an empty result. The passed tokenizer keeps the empty delimiter set afterwards.
      */
     private static StringTokenizer tokenRemainder(StringTokenizer tok,
                                                   String delim)
     {
        String last;
        try
          {
             last = tok.nextToken("");
          }
        catch (Exception e)
          {
             last = "";
          }
        StringTokenizer tr = new StringTokenizer(last, delim);
        return tr;
     }

     /**
      * Appends to the shared list, so a new resolver is consulted only after all earlier ones have
      * returned null.
      */
     public static void addResolver(Resolver r)
     {
        resolvers.add(r);
     }

     private static void removeResolver(Resolver r)
     {
        resolvers.remove(r);
     }

  }
