/*
 * Implements high_priority, which takes no zone function, unlike the parseZoneFunction-based audio
 * handlers here. It reads multiplexer, level and feed directly and passes them to sendHighPriority
 * on each audio application resolved from the address.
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

class AudioHighPriorityCommand extends AudioBaseCommand {

  public AudioHighPriorityCommand() {
    this.accessChecker = new AccessLevel(3);
    super.name = "Send a High Priority command";
  }

  @Override
  protected final boolean execute(AccessContext context, StringTokenizer tokenizer, Response response) {
    try {
      String address = this.nextArgument(tokenizer);
      EntityList targets = this.resolveObjects(address, response, "<application>", context);
      int multiplexer = this.requireIntegerInRange(this.nextArgument(tokenizer), response, "<multiplexer>", 0, 2);
      // Level accepts the full 0-255 range, while feed is limited to 0-7, the same feed range
      // parseZoneFunction enforces.
      int level = this.requireIntegerInRange(this.nextArgument(tokenizer), response, "<level>", 0, 255);
      int feed = this.requireIntegerInRange(this.nextArgument(tokenizer), response, "<feed>", 0, 7);
      this.checkNoExtraTokens(tokenizer, response);
      ManagedObject target = null;
      Enumeration enumeration = targets.events.elements();

      while (enumeration.hasMoreElements()) {
        target = (ManagedObject) enumeration.nextElement();
        if (target instanceof CBusAudioApplication) {
          CBusAudioApplication application = (CBusAudioApplication) target;

          try {
            // The multiplexer is offset by 192 before sending, so inputs 0, 1 and 2 become 192,
            // 193 and 194.
            application.sendHighPriority(multiplexer + 192, level, feed, response.createResultInfo());
            this.sendOk(response);
          } catch (MethodParameterException ex) {
            response.setPendingReply(405, address + " (" + ex.getMessage() + ")");
          } catch (MethodException ex) {
            response.setPendingReply(408, address + " (" + ex.getMessage() + ")");
          } catch (NumberFormatException ex) {
            response.setPendingReply(405, address + " (" + ex.getMessage() + ")");
          }
        } else {
          // Non-audio targets get 402; send failures map to 405 or 408 as in the other audio
          // handlers.
          response.setPendingReply(402, address);
        }
      }

      return false;
    } catch (com.brinono.cgate.cmd.Command.ArgException ex) {
      return false;
    }
  }
}
