/*
 * Resolves an application argument, a unit id and an optional key number. For each resolved object
 * that supports labels, it sends one command on that object's network. A key number of -1 sends a
 * StatusCommand for the unit; any other value sends a LevelCommand carrying the unit id and the
 * key number. Command failures are rethrown as MethodException, so one set of catch blocks maps
 * every target's errors to 405 or 408. Every path returns false.
 */
package unnamed;

import com.brinono.cgate.cbus.app.LabelSupportingApplication;
import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;
import com.brinono.cgate.sys.expose.MethodException;
import com.brinono.cgate.sys.expose.MethodParameterException;

import java.util.Enumeration;
import java.util.StringTokenizer;

/**
 * Clears the DLT labelling on a unit within an application, or on a single
 * key of that unit when a key number is given.
 */
public final class ClearDltLabelling extends Command {

  public ClearDltLabelling() {
    accessChecker = new AccessLevel(4);
    name = "Clear DLT Labelling on a unit";
  }

// COMMAND:

  @Override
  protected final boolean execute(
    AccessContext caller, StringTokenizer arg, Response response
    ) {

    String appSpecifier;
    EntityList targets;
    int unitId;
    int keymask;

    try {
      appSpecifier = nextArgument(arg);
      targets = resolveObjects(
        appSpecifier, response, "<application>", caller
      );
      // Unit ids are limited to one byte, 0 to 255.
      unitId = requireIntegerInRange(
        nextArgument(arg), response, "<unit-id>", 0, 255
      );
      // Key numbers run from 1 to 8, and the branch below treats a result of -1 as a separate
      // case.
      keymask = checkIntegerRange(
        nextArgument(arg), response, "<key-number>", 1, 8, false
      );
      checkNoExtraTokens(arg, response);
    }

    catch (Command.ArgException e) {
      return false;
    }

    for (Enumeration en = targets.elements(); en.hasMoreElements();) {
      ManagedObject o = (ManagedObject)en.nextElement();
      // An object that resolves but does not support labels gets a 402 reply with the original
      // specifier, and the loop moves on.
      if (o instanceof LabelSupportingApplication) {
        LabelSupportingApplication app =
                (LabelSupportingApplication)o;

        try {
          // A value of -1 takes the status path for the whole unit; a key number from 1 to 8 takes
          // the level path.
          if (keymask == -1) {

              // Each target gets its own result info, and that one session both builds the command
              // and supplies its binding context.
              CBusUnitInfo session = response.createResultInfo();
              StatusCommand cmd = new StatusCommand(session);
              cmd.bind(LabelSupportingApplication.getContext(session),
                      app.getNetwork());
              cmd.setStatus(unitId);
              try {
                  cmd.send();
              } catch (CBusCommandException cbce) {
                  // Rewrapping the network failure lets the shared MethodException handler below
                  // report it as 408 for this target only.
                  throw new MethodException("command failed: " + cbce.getMessage());
              }

          } else {
              CBusUnitInfo session = response.createResultInfo();
              LevelCommand cmd = new LevelCommand(session);
              cmd.bind(LabelSupportingApplication.getContext(session),
                    app.getNetwork());
              cmd.setLevels(unitId, keymask);
              try {
                  cmd.send();
              } catch (CBusCommandException cbce) {
                  throw new MethodException("command failed: " + cbce.getMessage());
              }
          }

          // Report Success
          sendOk(response);
        }

        catch (MethodParameterException e) {
          // Parameter errors map to 405. Like every handler here, this one leaves the remaining
          // targets to be processed.
          response.setPendingReply(
              405,
              appSpecifier + " (" + e.getMessage() + ")"
              );
        }

        catch (MethodException e) {
          response.setPendingReply(
              408,
              appSpecifier + " (" + e.getMessage() + ")"
          );
        }

        catch (NumberFormatException e) {
          response.setPendingReply(
              405,
              appSpecifier + " (" + e.getMessage() + ")"
          );
        }
      }

      else {
        response.setPendingReply(402, appSpecifier);
      }
    }

    return false;

  }

}
