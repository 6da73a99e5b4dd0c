/*
 * Parses an application address and a numeric zone address, looks that zone up in each resolved
 * Security application, and asks the zone to fetch its name from the device. The lookup is done
 * per application. One application may lack the zone and get a 405 Invalid Zone reply, while
 * another goes on to send the request. SecurityZone.requestZoneName builds and sends the bus
 * command; a send failure there becomes a MethodException, which this command answers with 408.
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
 * This class provides the REQUEST ZONE NAME command for the SECURITY
 * application.
 */
class SecurityRequestZoneNameCommand extends Command {
  public SecurityRequestZoneNameCommand() {
    accessChecker = new AccessLevel(3);

    name = "Request a zone name from the security device";
    setHelp(new String[]{
        "syntax: SECURITY REQUEST_ZONE_NAME <application> <zone>",
        "Request a zone name from the security device",
        "<application> must resolve to a valid Security application address.",
        "<zone> must resolve to a valid Security Zone address.",
    });
  }

  @Override
  protected final boolean execute(AccessContext ctx, StringTokenizer st,
                                  Response res) {
    try {
      String appstr = nextArgument(st);
      EntityList list = resolveObjects(appstr, res, "<application>", ctx);
      // The zone number is parsed once, before the loop, and the same number is looked up in every
      // resolved application.
      int zoneaddress = requireIntegerArg(nextArgument(st), res, "<zone>");
      checkNoExtraTokens(st, res);
      for (Enumeration events = list.events.elements();
           events.hasMoreElements(); ) {
        ManagedObject oe;
        CBusSecurityApplication app = null;
        SecurityZone zone = null;
        oe = (ManagedObject) events.nextElement();
        if (oe instanceof CBusSecurityApplication) {
          app = (CBusSecurityApplication) oe;
          // A null result is treated as an unknown zone. For example, a zone number this
          // application returns null for gives the reply "<appstr> (Invalid Zone)", and no request
          // is sent for that application.
          zone = app.getZone(zoneaddress);
          if (zone == null) {
            res.setPendingReply(405, appstr + " (Invalid Zone)");
          } else {
            try {
              zone.requestZoneName(res.createResultInfo());
              sendOk(res);
            } catch (MethodParameterException e) {
              res.setPendingReply(405, appstr + " (" + e.getMessage() + ")");
            } catch (MethodException e) {
              res.setPendingReply(408, appstr + " (" + e.getMessage() + ")");
            } catch (NumberFormatException e) {
              res.setPendingReply(405, appstr + " (" + e.getMessage() + ")");
            }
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
