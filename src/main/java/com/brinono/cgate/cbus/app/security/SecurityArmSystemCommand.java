/*
 * Parses an application address and an arm-mode word, then asks each Security application resolved
 * from that address to arm to that mode, with a separate reply for each object. All argument
 * parsing and the trailing-token check finish before the loop, so a malformed command line sends
 * nothing to any device. The mode string is passed on exactly as typed and is not checked here
 * against the list in the help text. Any rejection comes back from armSystem as an exception,
 * which is turned into a reply code.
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
 * This class provides the ARM SYSTEM command for the SECURITY application.
 */
class SecurityArmSystemCommand extends Command {
  public SecurityArmSystemCommand() {
    accessChecker = new AccessLevel(3);

    name = "Send an arm system request to the security device";
    setHelp(new String[]{
        "syntax: SECURITY ARM_SYSTEM <application> <arm-mode>",
        "Send an arm system request to the security device",
        "<application> must resolve to a valid Security application address.",
        "<arm-mode> is the mode to arm to. Valid values are:",
        "\"away\", \"night\", \"day\", \"vacation\" or \"highest\"",
    });
  }

  @Override
  protected final boolean execute(AccessContext ctx, StringTokenizer st,
                                  Response res) {
    // An ArgException from the parsing steps ends the command. Execute returns false on every
    // path, whether it succeeds or fails.
    try {
      String appstr = nextArgument(st);
      EntityList list = resolveObjects(appstr, res, "<application>", ctx);
      String zone = requireString(nextArgument(st), res, "<arm-mode>");
      checkNoExtraTokens(st, res);
      for (Enumeration events = list.events.elements();
           events.hasMoreElements(); ) {
        ManagedObject oe;
        CBusSecurityApplication app = null;

        oe = (ManagedObject) events.nextElement();
        // Resolution can yield objects of other kinds. Each non-security object gets a 402 reply
        // carrying the original address text, and the loop goes on to the remaining objects.
        if (oe instanceof CBusSecurityApplication) {
          app = (CBusSecurityApplication) oe;
          try {
            app.armSystem(zone, res.createResultInfo());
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
      return false;
    } catch (ArgException e) {
      return false;
    }
  }
}
