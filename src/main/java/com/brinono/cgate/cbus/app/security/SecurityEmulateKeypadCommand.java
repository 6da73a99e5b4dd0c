/*
 * Parses an application address and an integer key code, then emulates that key press on each
 * resolved Security application. All arguments are read and the trailing-token check is run before
 * any device call, so a malformed command reaches no device. The key goes to emulateKeypad as
 * parsed. The only conversion here is requireIntegerArg, and there is no check in this class that
 * the value fits in a byte as the help text describes.
 */
package com.brinono.cgate.cbus.app.security;

import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Command.ArgException;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;
import com.brinono.cgate.sys.expose.MethodException;
import com.brinono.cgate.sys.expose.MethodParameterException;

import java.util.Enumeration;
import java.util.StringTokenizer;

import unnamed.AccessLevel;
import unnamed.EntityList;
import unnamed.ManagedObject;

/**
 * Registered in the SECURITY command group under the emulate_keypad keyword, with the same
 * AccessLevel(3) as the other subcommands.
 */
class SecurityEmulateKeypadCommand extends Command {
  public SecurityEmulateKeypadCommand() {
    accessChecker = new AccessLevel(3);

    name = "Send a keypad press to the security device";
    setHelp(new String[]{
        "syntax: SECURITY EMULATE_KEYPAD <application> <key>",
        "Send a keypad press to the security device",
        "<application> must resolve to a valid Security application address.",
        "<key> is a valid byte value representing an ASCII character or " +
        "custom code."
    });
  }

  @Override
  protected final boolean execute(AccessContext ctx, StringTokenizer st,
                                  Response res) {
    try {
      String appstr = nextArgument(st);
      EntityList list = resolveObjects(appstr, res, "<application>", ctx);
      int key = requireIntegerArg(nextArgument(st), res, "<key>");
      checkNoExtraTokens(st, res);
      for (Enumeration events = list.events.elements();
           events.hasMoreElements(); ) {
        ManagedObject oe;
        CBusSecurityApplication app = null;
        oe = (ManagedObject) events.nextElement();
        // A failing emulateKeypad affects only this object's reply. Parameter and number-format
        // faults reply 405, other MethodExceptions reply 408, and objects that are not security
        // applications reply 402.
        if (oe instanceof CBusSecurityApplication) {
          app = (CBusSecurityApplication) oe;
          try {
            app.emulateKeypad(key, res.createResultInfo());
            sendOk(res);
          } catch (MethodParameterException e) {
            res.setPendingReply(405, appstr + " (" + e.getMessage() + ")");
          } catch (MethodException e) {
            res.setPendingReply(408, appstr + " (" + e.getMessage() + ")");
          } catch (NumberFormatException e) {
            res.setPendingReply(405, appstr + " (" + e.getMessage() + ")");
          }
        } else {
          res.setPendingReply(402, appstr);
        }
      }
    } catch (ArgException e) {
      return false;
    }
    return false;
  }
}
