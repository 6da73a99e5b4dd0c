/*
 * Shared base for text commands: run checks the caller's access level, then calls execute, which
 * subclasses override and which reports through a pending reply on Response. The argument helpers
 * read from the StringTokenizer the command was given, so each one consumes tokens, and the order
 * of calls is the order of arguments. joinRemaining and the helpers built on it consume everything
 * that is left. Address strings resolve through AddressResolver, using the AccessContext principal
 * as the project name, and the results are checked for the expected object type.
 */
package com.brinono.cgate.cmd;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.cbus.pp.PPInjector;
import com.brinono.cgate.project.Project;
import com.brinono.cgate.project.ProjectException;
import com.brinono.cgate.sys.AccessContext;
import com.brinono.cgate.sys.AddressParseException;
import com.brinono.cgate.sys.AddressSyntaxException;
import com.brinono.cgate.sys.DoesNotExistException;
import com.brinono.cgate.sys.ObjectSignature;
import com.brinono.cgate.sys.SysEvent;
import com.brinono.cgate.sys.expose.AccessControlSecurityException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import unnamed.AccessLevel;
import unnamed.AddressResolver;
import unnamed.CBusApplication;
import unnamed.Clock;
import unnamed.DebugLogger;
import unnamed.EntityList;
import unnamed.ManagedObject;
import unnamed.ProjectRegistry;

/**
 * Base class for text commands. The helper methods send an error response before they throw
 * ArgException, so callers must not send a second response.
 */
public class Command
{
  /**
   * Appears in every ArgException message as "Bad argument for <name>".
   */
  public String name = "";
  /**
   * When null, run and showHelp skip the access check and logCommand takes the logging-enabled
   * branch.
   */
  public AccessLevel accessChecker;
  /**
   * showHelp sends each entry as a separate 101 reply, so a multi-line help text is one array
   * element per line.
   */
  public String[] help = { "No help is available for this command." };
  private static boolean verbose = false;
  private static boolean strict = true;
  private boolean pending;
  
  public final void setHelp(String[] newHelp)
  {
    this.help = newHelp;
  }
  
  public final void setName(String newName)
  {
    this.name = newName;
  }
  
  public final String getName()
  {
    return this.name;
  }
  
  /**
   * Fallback for subclasses that do not override it: it replies 400 and reports false, and run
   * passes that value back to its caller.
   */
  protected boolean execute(AccessContext ac, StringTokenizer t, Response resp)
  {
    resp.setPendingReply(400, "Not implemented.");
    
    return false;
  }
  
  /**
   * Checks access before any argument is read, so a refused caller never consumes tokens. A
   * refusal replies 420 and returns false without calling execute.
   */
  public final boolean run(AccessContext ac, StringTokenizer t, Response resp)
  {
    boolean rv = false;
    try
    {
      if (this.accessChecker != null) {
        this.accessChecker.checkLevel(ac.accessLevel);
      }
      rv = execute(ac, t, resp);
    }
    catch (AccessControlSecurityException ace)
    {
      resp.setPendingReply(420, null);
    }
    return rv;
  }
  
  /**
   * Returns null once the tokenizer is exhausted, and the require and check helpers treat that
   * null as a missing argument.
   */
  public static String nextArgument(StringTokenizer t)
  {
    return t.hasMoreTokens() ? t.nextToken() : null;
  }
  
  /**
   * Consumes every remaining token as one value. When nothing is left, readRemainder yields the
   * empty literal, and a missing-parameter reply is sent before ArgException is thrown.
   */
  public final String requireToken(StringTokenizer t, Response resp, String memberName, boolean quoted)
    throws ArgException
  {
    String token = readRemainder(t);
    // readRemainder yields the literal "" when nothing is left
    if (token == "")
    {
      sendMissingParameter(resp, memberName);
      throw new ArgException(this);
    }
    return token;
  }
  
  /**
   * Joins all remaining tokens with single spaces and passes the result through
   * PPInjector.unquote. A null from unquote becomes the empty literal that requireToken tests for.
   */
  public final String readRemainder(StringTokenizer t)
  {
    String buffer = joinRemaining(t);
    String unquoted = PPInjector.unquote(buffer);
    if (unquoted == null) {
      unquoted = "";
    }
    return unquoted;
  }
  
  // Splits the remaining input on spaces that are not inside double quotes.
  public final ArrayList<String> splitArguments(StringTokenizer t)
  {
    // r collects the current argument, and inquotes counts the unescaped double quotes seen so
    // far. Its parity decides whether a space splits or is kept. For remaining text a "b c" d, the
    // result is a, then unquote applied to "b c" with its quotes, then d.
    ArrayList<String> result = new ArrayList();
    String r = "";
    int inquotes = 0;
    int i = 0;
    String remaining = joinRemaining(t);
    while ((remaining != null) && (i < remaining.length()))
    {
      char c = remaining.charAt(i);
      // The previous character is needed so that a backslash-escaped quote does not toggle the
      // quoted state.
      char last = i > 0 ? remaining.charAt(i - 1) : '\000';
      if (c == ' ')
      {
        // Outside quotes, a space ends the current argument. Runs of spaces add no empty entries,
        // because r is still the empty literal after a split.
        if (inquotes % 2 == 0)
        {
          if (r != "")
          {
            r = PPInjector.unquote(r);
            result.add(r);
            r = "";
          }
        }
        else {
          r = r + c;
        }
      }
      else if ((c == '"') && (last != '\\'))
      {
        // The quote character stays in r, so PPInjector.unquote receives the quoted text when the
        // argument is flushed.
        inquotes++;
        r = r + c;
      }
      else
      {
        r = r + c;
      }
      i++;
    }
    // Flushes the last argument, which has no trailing space to end it.
    if (r != "")
    {
      r = PPInjector.unquote(r);
      result.add(r);
    }
    return result;
  }
  
  /**
   * Drains the tokenizer, so no later nextToken call will find anything. Tokens a and b give "a
   * b". Returns null when the tokenizer is null or has no tokens.
   */
  public static String joinRemaining(StringTokenizer t)
  {
    String joined = null;
    if (t != null) {
      while (t.hasMoreTokens()) {
        if (joined == null) {
          joined = t.nextToken();
        } else {
          joined = joined + " " + t.nextToken();
        }
      }
    }
    return joined;
  }
  
  /**
   * Compares ignoring case. A null input returns false even when required is true, and sends no
   * reply. A non-matching input sends an invalid-parameter reply only when required.
   */
  public final boolean matchOption(String input, Response resp, String memberName, String option, boolean required)
    throws ArgException
  {
    if (input == null) {
      return false;
    }
    boolean match = input.equalsIgnoreCase(option);
    if ((!match) && (required))
    {
      sendInvalidParam(resp, memberName);
      throw new ArgException(this);
    }
    return match;
  }
  
  // Joins tokens until the double quotes in the collected text are balanced.
  public static String readQuotedRemainder(StringTokenizer t)
  {
    // The buffer starts empty and each token is appended after a space, so tokens "a then b" then
    // c build the text " "a b"" with two quotes. That count is even, so it is unquoted and
    // returned, and c stays in the tokenizer.
    String buffer = "";
    if (t == null) {
      return PPInjector.unquote(buffer);
    }
    while (t.hasMoreTokens())
    {
      if (buffer == null)
      {
        buffer = t.nextToken();
      }
      else
      {
        buffer = buffer + " " + t.nextToken();
        // Removing every character except double quotes leaves the quote count as the string
        // length, and an even count means the quotes are balanced.
        String qc = buffer.replaceAll("[^\"]", "");
        int l = qc.length();
        if (l % 2 == 0)
        {
          return PPInjector.unquote(buffer);
        }
      }
    }
    return PPInjector.unquote(buffer);
  }
  
  /**
   * Only null counts as missing; an empty string passes this check.
   */
  public final String requireString(String x, Response resp, String memberName)
    throws ArgException
  {
    if (x == null)
    {
      sendMissingParameter(resp, memberName);
      throw new ArgException(this);
    }
    return x;
  }
  
  /**
   * Builds on requireString, then rejects an empty string as too short and anything longer than
   * max as too long. With max 8, "abcdefghi" (9 characters) is rejected.
   */
  public final String requireStringLength(String x, Response resp, String memberName, int min, int max)
    throws ArgException
  {
    x = requireString(x, resp, memberName);
    if (x.length() <= 0)
    {
      sendStringTooShort(resp, memberName);
      throw new ArgException(this);
    }
    if (x.length() > max)
    {
      sendStringTooLong(resp, memberName);
      throw new ArgException(this);
    }
    return x;
  }
  
  /**
   * Parses a comma-separated list of values, each of which must be 0 to 255. "1,2,300" fails on
   * 300 with an out-of-range reply. Values are added in input order, and duplicates are kept.
   */
  public final Vector<Integer> parseByteList(String b, Response resp, String memberName, int min, int max)
    throws ArgException
  {
    Vector<Integer> v = new Vector();
    b = requireString(b, resp, memberName);
    // StringTokenizer skips empty fields, so "1,,2" gives [1, 2]. A space is not stripped, so "1,
    // 2" fails Integer.parseInt and gets an invalid-integer reply.
    StringTokenizer t = new StringTokenizer(b, ",");
    while (t.hasMoreTokens())
    {
      String tt = "";
      try
      {
        tt = t.nextToken();
        int ttt = Integer.parseInt(tt);
        if (ttt < 0)
        {
          sendIntegerOutOfRange(resp, memberName);
          // The ArgException thrown here is not a NumberFormatException, so it passes the catch
          // below unchanged and the out-of-range reply stands.
          throw new ArgException(this);
        }
        if (ttt > 255)
        {
          sendIntegerOutOfRange(resp, memberName);
          throw new ArgException(this);
        }
        v.add(Integer.valueOf(ttt));
      }
      catch (NumberFormatException nfe)
      {
        sendInvalidInteger(resp, memberName);
        throw new ArgException(this);
      }
    }
    return v;
  }
  
  /**
   * A null value that is not required becomes -1 by parsing the text "-1". An empty string parses
   * to 0 rather than counting as missing. Hex, binary and $ forms are accepted through
   * parseInteger.
   */
  public final int requireIntegerOrDefault(String x, Response resp, String memberName, boolean required)
    throws ArgException
  {
    int ret = -1;
    if (x == null)
    {
      if (required)
      {
        sendMissingParameter(resp, memberName);
        throw new ArgException(this);
      }
      x = String.valueOf(ret);
    }
    try
    {
      ret = parseInteger(x);
    }
    catch (StringToIntegerException nfe)
    {
      sendInvalidInteger(resp, memberName);
      throw new ArgException(this);
    }
    return ret;
  }
  
  public final int requireIntegerArg(String x, Response resp, String memberName)
    throws ArgException
  {
    return requireIntegerOrDefault(x, resp, memberName, true);
  }
  
  /**
   * Same as checkIntegerRange with required set, so a missing value is always an error.
   */
  public final int requireIntegerInRange(String x, Response resp, String memberName, int min, int max)
    throws ArgException
  {
    return checkIntegerRange(x, resp, memberName, min, max, true);
  }
  
  /**
   * Both bounds are inclusive. With min 1 and max 10, "0" and "11" are rejected, and "0xA" is
   * accepted as 10.
   */
  public final int checkIntegerRange(String x, Response resp, String memberName, int min, int max, boolean required)
    throws ArgException
  {
    int ret = requireIntegerOrDefault(x, resp, memberName, required);
    // When not required, a result of -1 returns without the range check, whether it came from the
    // default for a null value or from the text "-1".
    if ((ret == -1) && (!required)) {
      return ret;
    }
    if (ret < min)
    {
      sendIntegerOutOfRange(resp, memberName);
      throw new ArgException(this);
    }
    if (ret > max)
    {
      sendIntegerOutOfRange(resp, memberName);
      throw new ArgException(this);
    }
    return ret;
  }
  
  // Rejects any value that is not contained in the given array.
  public final int checkReservedInteger(String x, Response resp, String memberName, Integer[] reserved, boolean required)
    throws ArgException
  {
    int ret = requireIntegerOrDefault(x, resp, memberName, required);
    // An absent optional value returns the -1 default before the set is built, so the allowed
    // values are never consulted for it.
    if ((x == null) && (!required)) {
      return ret;
    }
    // The array is copied into a HashSet only for the membership test, so duplicate entries in
    // reserved make no difference.
    Set<Integer> reservedSet = new HashSet<Integer>(Arrays.asList(reserved));
    if (!reservedSet.contains(Integer.valueOf(ret)))
    {
      String s = String.valueOf(ret);
      sendReservedInteger(resp, memberName, s);
      throw new ArgException(this);
    }
    return ret;
  }
  
  /**
   * Returns -1.0 for an absent optional value. An empty string parses to 0.0 through parseFloat.
   */
  private float parseFloatArg(String x, Response resp, String memberName, boolean required)
    throws ArgException
  {
    float ret = -1.0F;
    if (x == null)
    {
      if (required)
      {
        sendMissingParameter(resp, memberName);
        throw new ArgException(this);
      }
      return ret;
    }
    try
    {
      ret = parseFloat(x);
    }
    catch (StringToFloatException nfe)
    {
      sendInvalidFloat(resp, memberName);
      throw new ArgException(this);
    }
    return ret;
  }
  
  public final float checkFloatRange(String x, Response resp, String memberName, float min, float max, boolean required)
    throws ArgException
  {
    float ret = parseFloatArg(x, resp, memberName, required);
    // An absent optional value skips both inclusive bound checks and comes back as -1.0.
    if ((x == null) && (!required)) {
      return ret;
    }
    if (ret < min)
    {
      sendFloatOutOfRange(resp, memberName);
      throw new ArgException(this);
    }
    if (ret > max)
    {
      sendFloatOutOfRange(resp, memberName);
      throw new ArgException(this);
    }
    return ret;
  }
  
  // Checks against the fixed range 0 to 63.75; min and max are not used.
  public final float requireFloatRange(String x, Response resp, String memberName, float min, float max)
    throws ArgException
  {
    float ret = parseFloatArg(x, resp, memberName, true);
    if (ret < 0.0F)
    {
      sendFloatOutOfRange(resp, memberName);
      throw new ArgException(this);
    }
    if (ret > 63.75F)
    {
      sendFloatOutOfRange(resp, memberName);
      throw new ArgException(this);
    }
    return ret;
  }
  
  /**
   * Accepts y, yes, t, true or 1 as true and n, no, f, false or 0 as false, ignoring case. Any
   * other text gets an invalid-boolean reply.
   */
  public final boolean requireBoolean(String x, Response resp, String memberName)
    throws ArgException
  {
    boolean result = false;
    if (x == null)
    {
      sendMissingParameter(resp, memberName);
      throw new ArgException(this);
    }
    try
    {
      result = parseBoolean(x);
    }
    catch (StringToBooleanException bce)
    {
      sendInvalidBoolean(resp, memberName);
      throw new ArgException(this);
    }
    return result;
  }
  
  /**
   * Resolves with strict checking and requires every resolved object to be a CBusApplication. The
   * first object of another type fails the whole argument.
   */
  public final EntityList resolveObjects(String a, Response resp, String memberName, AccessContext ac)
    throws ArgException
  {
    EntityList entitylist = null;
    try
    {
      entitylist = lookupObjects(a, resp, memberName, ac, true, null);
    }
    catch (NullPointerException e)
    {
      sendInvalidParameter(resp, memberName, a);
      throw new ArgException(this);
    }
    Enumeration<ManagedObject> e = entitylist.events.elements();
    while (e.hasMoreElements())
    {
      ManagedObject obj = (ManagedObject)e.nextElement();
      if (!(obj instanceof CBusApplication))
      {
        sendInvalidParameter(resp, memberName, a);
        throw new ArgException(this);
      }
    }
    return entitylist;
  }
  
  public final Project resolveProject(String a, Response resp, String memberName, AccessContext ac)
    throws ArgException
  {
    Project result = null;
    EntityList entitylist = null;
    // With no address given, the project is taken from the caller's principal. An empty principal,
    // an unloaded project or a ProjectException each get a 400 reply with its own message.
    if (a == null) {
      try
      {
        if ((ac.getPrincipal() == null) || (ac.getPrincipal().isEmpty()))
        {
          resp.setPendingReply(400, "No project in use");
          throw new ArgException(this);
        }
        result = ProjectRegistry.getProject(ac.getPrincipal());
        if (result == null)
        {
          resp.setPendingReply(400, "Project in use is not loaded");
          throw new ArgException(this);
        }
        return result;
      }
      catch (ProjectException e)
      {
        resp.setPendingReply(400, e.getMessage());
        throw new ArgException(this);
      }
    } else {
      try
      {
        entitylist = lookupObjects(a, resp, memberName, ac, false, null);
      }
      catch (NullPointerException e)
      {
        sendInvalidParameter(resp, memberName, a);
        throw new ArgException(this);
      }
    }
    // More than one match is rejected, so the address must name a single object.
    if (entitylist.events.size() > 1)
    {
      sendInvalidParameter(resp, memberName, a);
      throw new ArgException(this);
    }
    Enumeration enumEntities = entitylist.events.elements();
    while (enumEntities.hasMoreElements())
    {
      // lookupObjects never returns an empty list, so the first element decides the result: it is
      // returned if it is a Project and rejected otherwise.
      ManagedObject object = (ManagedObject)enumEntities.nextElement();
      if (!(object instanceof Project))
      {
        sendInvalidParameter(resp, memberName, a);
        throw new ArgException(this);
      }
      return (Project)object;
    }
    return null;
  }
  
  /**
   * Resolves without strict checking and collects every match in enumeration order. One object
   * that is not a CBusBaseNetwork rejects the whole list.
   */
  public final List<CBusBaseNetwork> resolveNetworks(String a, Response resp, String memberName, AccessContext ac)
    throws ArgException
  {
    List<CBusBaseNetwork> networks = new ArrayList();
    
    EntityList entitylist = null;
    try
    {
      entitylist = lookupObjects(a, resp, memberName, ac, false, null);
    }
    catch (NullPointerException e)
    {
      sendInvalidParameter(resp, memberName, a);
      throw new ArgException(this);
    }
    Enumeration<ManagedObject> e = entitylist.events.elements();
    while (e.hasMoreElements())
    {
      ManagedObject obj = (ManagedObject)e.nextElement();
      if (!(obj instanceof CBusBaseNetwork))
      {
        sendInvalidParameter(resp, memberName, a);
        throw new ArgException(this);
      }
      CBusBaseNetwork network = (CBusBaseNetwork)obj;
      networks.add(network);
    }
    return networks;
  }
  
  /**
   * Shared by every resolver. strictCheck and user pass straight to
   * AddressResolver.resolveAddress: resolveObjects uses strict lookup, and resolveProject and
   * resolveNetworks do not.
   */
  public final EntityList lookupObjects(String a, Response resp, String memberName, AccessContext ac, boolean strictCheck, String user)
    throws ArgException
  {
    EntityList entitylist = null;
    
    a = requireString(a, resp, memberName);
    AddressResolver parser = new AddressResolver();
    try
    {
      String projectName = ac.getPrincipal();
      entitylist = AddressResolver.resolveAddress(projectName, a, strictCheck, user);
    }
    catch (AddressSyntaxException ase)
    {
      // A syntax error replies 400 with the resolver's message alone, while the not-found cases
      // below reply 401 prefixed with the address text.
      resp.setPendingReply(400, ase.getMessage());
      throw new ArgException(this);
    }
    catch (DoesNotExistException boe)
    {
      resp.setPendingReply(401, a + " (" + boe.getMessage() + ")");
      throw new ArgException(this);
    }
    catch (AddressParseException ape)
    {
      resp.setPendingReply(401, a + " (" + ape.getMessage() + ")");
      throw new ArgException(this);
    }
    // A null list and an empty list are both reported as 401 not found, so callers can rely on at
    // least one element being present.
    if (entitylist == null)
    {
      resp.setPendingReply(401, a + " (Object not found!)");
      throw new ArgException(this);
    }
    if (entitylist.events.size() <= 0)
    {
      resp.setPendingReply(401, a + " (Object not found)");
      throw new ArgException(this);
    }
    return entitylist;
  }
  
  /**
   * Meant to follow the last expected argument, and fails with 400 if any token remains.
   */
  public final void checkNoExtraTokens(StringTokenizer t, Response resp)
    throws ArgException
  {
    if (t.hasMoreTokens())
    {
      sendError(resp, "Too many parameters");
      throw new ArgException(this);
    }
  }
  
  /**
   * Behaves like lookupObjects but never throws. On each failure it sets the reply and returns
   * null, or an empty list when nothing matched, so a caller must check the result itself.
   */
  private static EntityList lookupObjectsQuietly(AccessContext ac, String a, Response resp)
  {
    EntityList entities = null;
    AddressResolver parser = new AddressResolver();
    try
    {
      String project = ac.getPrincipal();
      entities = AddressResolver.resolveAddress(project, a, true, null);
    }
    catch (AddressSyntaxException ase)
    {
      resp.setPendingReply(400, ase.getMessage());
    }
    catch (DoesNotExistException boe)
    {
      resp.setPendingReply(401, a + " (" + boe.getMessage() + ")");
    }
    catch (AddressParseException ape)
    {
      resp.setPendingReply(401, a + " (" + ape.getMessage() + ")");
    }
    if ((entities != null) && (entities.events.size() <= 0))
    {
      resp.setPendingReply(401, a + " (Object not found )");
    }
    return entities;
  }
  
  /**
   * Finds the caller's project by principal and returns its network manager. On a ProjectException
   * or a missing manager it replies 408 and returns null, so callers must test for null and not
   * send a second reply.
   */
  public static final DebugLogger getNetworkController(Response resp, AccessContext ac)
  {
    Project project = null;
    try
    {
      project = ProjectRegistry.getProject(ac.getPrincipal());
    }
    catch (ProjectException e)
    {
      resp.setPendingReply(408, e.getMessage());
      return null;
    }
    DebugLogger networkmanager = project.getNetworkManager();
    if (networkmanager == null)
    {
      resp.setPendingReply(408, "no network controller for this project");
      return null;
    }
    return networkmanager;
  }
  
  /**
   * These senders only set the pending reply; throwing ArgException is left to the helper that
   * calls them.
   */
  public static final void sendBadRequest(Response resp)
  {
    resp.setPendingReply(400, null);
  }
  
  public static final void sendError(Response resp, String errorString)
  {
    resp.setPendingReply(400, errorString);
  }
  
  public static final void sendMissingParameter(Response resp, String memberName)
  {
    resp.setPendingReply(400, "Missing parameter : " + memberName);
  }
  
  private static void sendInvalidParameter(Response resp, String memberName, String a)
  {
    resp.setPendingReply(400, "Invalid parameter for " + memberName + ": " + a);
  }
  
  private static void sendInvalidParam(Response resp, String memberName)
  {
    resp.setPendingReply(400, "Invalid parameter : " + memberName);
  }
  
  private static void sendStringTooLong(Response resp, String memberName)
  {
    resp.setPendingReply(400, "String parameter is too long : " + memberName);
  }
  
  private static void sendStringTooShort(Response resp, String memberName)
  {
    resp.setPendingReply(400, "String parameter is too short : " + memberName);
  }
  
  private static void sendInvalidBoolean(Response resp, String memberName)
  {
    resp.setPendingReply(400, "Invalid boolean parameter : " + memberName);
  }
  
  private static void sendInvalidInteger(Response resp, String memberName)
  {
    resp.setPendingReply(400, "Invalid integer parameter : " + memberName);
  }
  
  public static final void sendIntegerOutOfRange(Response resp, String memberName)
  {
    resp.setPendingReply(400, "Integer parameter is out of range : " + memberName);
  }
  
  private static void sendReservedInteger(Response resp, String memberName, String reserved)
  {
    resp.setPendingReply(400, "Integer parameter " + memberName + " is a reserved value " + reserved);
  }
  
  private static void sendInvalidFloat(Response resp, String memberName)
  {
    resp.setPendingReply(400, "Invalid float parameter : " + memberName);
  }
  
  private static void sendFloatOutOfRange(Response resp, String memberName)
  {
    resp.setPendingReply(400, "Float parameter is out of range : " + memberName);
  }
  
  public static final void sendOk(Response resp)
  {
    resp.setPendingReply(200, null);
  }
  
  /**
   * A caller below the required level gets a plain 400 here, not the 420 that run sends.
   */
  public void showHelp(AccessContext ac, StringTokenizer t, Response resp)
  {
    try
    {
      if (this.accessChecker != null) {
        this.accessChecker.checkLevel(ac.accessLevel);
      }
    }
    catch (AccessControlSecurityException ace)
    {
      sendBadRequest(resp);
      return;
    }
    int i = 0;
    for (int size = this.help.length; i < size; i++) {
      resp.setPendingReply(101, this.help[i]);
    }
  }
  
  /**
   * Logs the command text when the access checker reports meetsLevel(6) or logging is enabled.
   * Otherwise it turns off logging on the response instead.
   */
  public void logCommand(ObjectSignature sender, String commandString, Response resp)
  {
    if (((this.accessChecker != null) && (this.accessChecker.meetsLevel(6))) || (Clock.isLoggingEnabled())) {
      SysEvent.log(9, 761, sender, "Command: " + commandString);
    } else {
      resp.logEnabled = false;
    }
  }
  
  private boolean isAuthorised(int accessLevel)
  {
    return (this.accessChecker != null) && (this.accessChecker.meetsLevel(6));
  }
  
  /**
   * Called only after the caller has ruled out null, as requireBoolean does.
   */
  private boolean parseBoolean(String x)
    throws StringToBooleanException
  {
    if ((x.equalsIgnoreCase("y")) || (x.equalsIgnoreCase("yes")) || (x.equalsIgnoreCase("t")) || (x.equalsIgnoreCase("true")) || (x.equalsIgnoreCase("1"))) {
      return true;
    }
    if ((x.equalsIgnoreCase("n")) || (x.equalsIgnoreCase("no")) || (x.equalsIgnoreCase("f")) || (x.equalsIgnoreCase("false")) || (x.equalsIgnoreCase("0"))) {
      return false;
    }
    throw new StringToBooleanException(this);
  }
  
  /**
   * Chooses the base from the prefix: "0b101" gives 5, "0X1f" gives 31 (the prefix is matched in
   * lower case), "$ff" gives 255 and "42" gives 42. An empty string gives 0.
   */
  private int parseInteger(String x)
    throws StringToIntegerException
  {
    if (x == null) {
      throw new StringToIntegerException(this, "Null value");
    }
    int result;
    if (x.length() > 0)
    {
      if (x.toLowerCase().startsWith("0b")) {
        try
        {
          // A bare "0b" leaves an empty substring, which parseInt rejects, so it fails as an
          // invalid binary value.
          result = Integer.parseInt(x.substring(2, x.length()), 2);
        }
        catch (NumberFormatException nfe)
        {
          throw new StringToIntegerException(this, "Invalid binary value");
        }
      } else {
        if (x.toLowerCase().startsWith("0x")) {
          try
          {
            result = Integer.parseInt(x.substring(2, x.length()), 16);
          }
          catch (NumberFormatException nfe)
          {
            throw new StringToIntegerException(this, "Invalid hexadecimal value");
          }
        } else {
          // A lone "$" likewise leaves nothing to parse and fails as an invalid hexadecimal value.
          if (x.charAt(0) == '$') {
            try
            {
              result = Integer.parseInt(x.substring(1, x.length()), 16);
            }
            catch (NumberFormatException nfe)
            {
              throw new StringToIntegerException(this, "Invalid hexadecimal value");
            }
          } else {
            try
            {
              result = Integer.parseInt(x, 10);
            }
            catch (NumberFormatException nfe)
            {
              throw new StringToIntegerException(this, "Invalid integer value");
            }
          }
        }
      }
    }
    else
    {
      result = 0;
    }
    return result;
  }
  
  /**
   * Float.parseFloat does the parsing, so forms such as "1e2" are accepted. An empty string gives
   * 0.0 instead of an error.
   */
  private float parseFloat(String x)
    throws StringToFloatException
  {
    if (x == null) {
      throw new StringToFloatException(this, "Null value");
    }
    float result;
    if (x.length() > 0) {
      try
      {
        result = Float.parseFloat(x);
      }
      catch (NumberFormatException nfe)
      {
        throw new StringToFloatException(this, "Invalid float value");
      }
    } else {
      result = 0.0F;
    }
    return result;
  }
  
  /**
   * Thrown by the argument helpers after they have sent the error response.
   */
  public static class ArgException
    extends Exception
  {
    private static final long serialVersionUID = 1L;
    
    public ArgException(Command command)
    {
      super("Bad argument for " + command.getName());
    }
  }
  
  /**
   * A value that is not a boolean; caught inside Command only.
   */
  static class StringToBooleanException
    extends Exception
  {
    private static final long serialVersionUID = 1L;
    
    StringToBooleanException(Command command)
    {
      super("Invalid boolean value");
    }
  }
  
  /**
   * A value that is not an integer; caught inside Command only.
   */
  static class StringToIntegerException
    extends Exception
  {
    private static final long serialVersionUID = 1L;
    
    StringToIntegerException(Command command, String message)
    {
      super(message);
    }
  }
  
  /**
   * A value that is not a float; caught inside Command only.
   */
  static class StringToFloatException
    extends Exception
  {
    private static final long serialVersionUID = 1L;
    
    StringToFloatException(Command command, String message)
    {
      super(message);
    }
  }
}
