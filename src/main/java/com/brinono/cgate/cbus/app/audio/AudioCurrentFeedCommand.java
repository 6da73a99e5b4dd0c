/*
 * Handles the current_feed audio subcommand. It resolves an address to managed objects, parses a
 * zone function that includes a feed, reads a gain, then calls sendCurrentFeed on each audio
 * application among the targets. Each target records its own result on the shared Response: OK on
 * success, otherwise a pending reply with a code.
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

class AudioCurrentFeedCommand extends AudioBaseCommand {

  public AudioCurrentFeedCommand() {
    this.accessChecker = new AccessLevel(3);
    super.name = "Send a Current Feed command";
  }

  @Override
  protected final boolean execute(AccessContext context, StringTokenizer tokenizer, Response response) {
    try {
      String address = this.nextArgument(tokenizer);
      EntityList targets = this.resolveObjects(address, response, "<application>", context);
      AudioZoneFunction function = this.parseZoneFunction(tokenizer, response, "<feed>");
      int gain = this.requireIntegerInRange(this.nextArgument(tokenizer), response, "<gain>", 0, 4);
      this.checkNoExtraTokens(tokenizer, response);
      ManagedObject target = null;
      Enumeration enumeration = targets.events.elements();

      while (enumeration.hasMoreElements()) {
        target = (ManagedObject) enumeration.nextElement();
        if (target instanceof CBusAudioApplication) {
          CBusAudioApplication application = (CBusAudioApplication) target;

          try {
            // Parameter and number-format failures become 405 and other MethodException failures
            // 408, with the message appended to the address.
            application.sendCurrentFeed(function, gain, response.createResultInfo());
            this.sendOk(response);
          } catch (MethodParameterException ex) {
            response.setPendingReply(405, address + " (" + ex.getMessage() + ")");
          } catch (MethodException ex) {
            response.setPendingReply(408, address + " (" + ex.getMessage() + ")");
          } catch (NumberFormatException ex) {
            response.setPendingReply(405, address + " (" + ex.getMessage() + ")");
          }
        } else {
          // Objects that are not audio applications get 402 rather than being passed over
          // silently.
          response.setPendingReply(402, address);
        }
      }

      return false;
    } catch (com.brinono.cgate.cmd.Command.ArgException ex) {
      return false;
    }
  }
}
