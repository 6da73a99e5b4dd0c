/*
 * Implements output_common_control. After the address it reads a single control code, with no zone
 * function, and forwards it to sendOutputCommonControl on each audio application resolved from the
 * address, recording a reply per target.
 */
package com.brinono.cgate.cbus.app.audio;

import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;
import com.brinono.cgate.sys.expose.MethodException;
import com.brinono.cgate.sys.expose.MethodParameterException;

import java.util.Enumeration;
import java.util.StringTokenizer;

import unnamed.ManagedObject;
import unnamed.AccessLevel;
import unnamed.EntityList;

class AudioOutputCommonControlCommand extends AudioBaseCommand {

  public AudioOutputCommonControlCommand() {
    this.accessChecker = new AccessLevel(3);
    super.name = "Send an Output Common Control command";
  }

  @Override
  protected final boolean execute(AccessContext context, StringTokenizer tokenizer, Response response) {
    try {
      String address = this.nextArgument(tokenizer);
      EntityList targets = this.resolveObjects(address, response, "<application>", context);
      // The code is validated by checkIntegerRange rather than by the requireIntegerInRange the
      // other audio handlers use.
      int controlCode = this.checkIntegerRange(this.nextArgument(tokenizer), response, "<control code>", 0, 0, false);
      this.checkNoExtraTokens(tokenizer, response);
      ManagedObject target = null;
      Enumeration enumeration = targets.events.elements();

      while (enumeration.hasMoreElements()) {
        target = (ManagedObject) enumeration.nextElement();
        if (target instanceof CBusAudioApplication) {
          CBusAudioApplication application = (CBusAudioApplication) target;

          try {
            // Each send gets result info requested from the response for that target, and sendOk
            // follows only a send that returned without an exception.
            application.sendOutputCommonControl(controlCode, response.createResultInfo());
            this.sendOk(response);
          } catch (MethodParameterException ex) {
            response.setPendingReply(405, address + " (" + ex.getMessage() + ")");
          } catch (MethodException ex) {
            response.setPendingReply(408, address + " (" + ex.getMessage() + ")");
          } catch (NumberFormatException ex) {
            response.setPendingReply(405, address + " (" + ex.getMessage() + ")");
          }
        } else {
          // An object that is not an audio application gets 402; parameter and number-format
          // failures give 405, other MethodException failures 408.
          response.setPendingReply(402, address);
        }
      }

      return false;
    } catch (com.brinono.cgate.cmd.Command.ArgException ex) {
      return false;
    }
  }
}
