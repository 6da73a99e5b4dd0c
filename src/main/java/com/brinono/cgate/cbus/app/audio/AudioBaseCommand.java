/*
 * Shared base for the audio subcommands, offering one parser that turns the next tokens into an
 * AudioZoneFunction, either from a single zone code or from multiplexer, zone and an optional
 * third value.
 */
package com.brinono.cgate.cbus.app.audio;

import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;

import java.util.StringTokenizer;

class AudioBaseCommand extends Command {

  public AudioBaseCommand() {
  }

  protected final AudioZoneFunction parseZoneFunction(StringTokenizer tokenizer,
                                                      Response response,
                                                      String feedLabel) throws Command.ArgException {

    // An absent tokenizer is handled like one with no tokens left: the missing multiplexer is
    // reported and ArgException ends the command.
    if (tokenizer == null || !tokenizer.hasMoreTokens()) {
      this.sendMissingParameter(response, "<multiplexer>");
      throw new Command.ArgException(this);
    }

    String multiplexerText = this.requireString(this.nextArgument(tokenizer), response,
        "<multiplexer>");

    // "Z" selects a zone by its zone code instead of multiplexer/zone/feed
    if (multiplexerText.equalsIgnoreCase("Z")) {
      int zoneCode = this.requireIntegerInRange(this.nextArgument(tokenizer), response, "<zone code>", 0, 255);
      return new AudioZoneFunction(zoneCode);
    } else {
      int multiplexer = this.requireIntegerInRange(multiplexerText, response, "<multiplexer>", 0, 2);
      int zone = this.requireIntegerInRange(this.nextArgument(tokenizer), response, "<zone>", 0, 7);
      int feed = 0;
      // Callers passing the literal "" skip the third token and keep feed 0; with label "<feed>",
      // the tokens "1 3 5" yield multiplexer 1, zone 3, feed 5.
      if (feedLabel != "") {
        feed = this.requireIntegerInRange(this.nextArgument(tokenizer), response, feedLabel, 0, 7);
      }

      return new AudioZoneFunction(multiplexer, zone, feed);
    }
  }
}
