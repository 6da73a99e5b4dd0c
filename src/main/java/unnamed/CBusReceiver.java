/*
 * Runs its own thread that reads characters from the network input, splits them into messages and
 * routes each one to the command queue or, if no queued command claims it, to the network. Some
 * characters act as signals while a message is read: the first of each pair of '+' reports a
 * power-up, a second '=' schedules a reconnect, and a letter from g to z starts a two-character
 * packet confirmation that is matched against the queue. The thread field ties the pieces
 * together: run keeps looping only while it still names the running thread, and stop nulls it,
 * closes the input and interrupts the thread. resendTimedOutCommands drains commands the queue
 * offers for sending, reporting each as failed and resending those that may retry.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.sys.SysEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;

public final class CBusReceiver implements Runnable {
   public InputStream input;
   private CBusBaseNetwork network;
   public Thread thread;
   public CommandQueue command_queue;

   private AccessToken networkReceiver;
   /**
    * Milliseconds slept when no byte is available inside readMessage and when run gets no message
    * back.
    */
   private int pollDelay = 10;

   private boolean logEnabled = false;
   private PrintWriter logWriter;

   public CBusReceiver(CBusBaseNetwork network, InputStream istream) {
      super();
      this.network = network;
      input = istream;
      command_queue = new CommandQueue();

      SysEvent.log(
            9, 790, network.signature, "rx thread init"
      );

      this.logEnabled = network.commsDebug;
      if (logEnabled) {
         this.logWriter = network.commDebugWriter;
      }

      // The field is assigned before start, so run's identity check already matches on its first
      // pass.
      thread = new Thread(this, "CBusReceiver");
      thread.setPriority(Thread.NORM_PRIORITY + 2);
      thread.start();
   }

   /**
    * Creates the token on first use and reuses it for every later power-up report from this
    * receiver.
    */
   private AccessToken getNetworkReceiver() {
      if (networkReceiver == null) {
         networkReceiver = new AccessToken("Network " + network.networkNumber + " Receiver");
      }
      return networkReceiver;
   }

   public CommandQueue getQueue() {
      return command_queue;
   }

   public void run() {
      Object currentThread = Thread.currentThread();

      // The loop ends once stop has nulled the field, because it no longer equals the running
      // thread.
      while (thread == currentThread) {
         try {
            String message = readMessage(input);
            if (message != null) {
               processCommand(message);
            } else {
               Thread.sleep(pollDelay);
            }
         } catch (InterruptedException e) {
            // After stop the field is null, so an interrupt from stop ends the loop quietly
            // instead of asking for a reconnect.
            if (currentThread == thread) {
               SysEvent.log(
                     4,
                     826,
                     network.signature,
                     "cbus receive exception: "+e
               );
               network.addDeferredOperation(826);
               network.requestReconnect();
               return;
            }
         }
      }
   }

   /**
    * Takes a finished command off the queue and reports it to the network's monitor only while
    * that monitor is active.
    */
   public void dispatchReceived(HexUtil command) {
      command_queue.remove(command);
      if (network != null && network.commandMonitor != null) {
         CommandMonitor monitor = network.commandMonitor;
         if (monitor.active) {
            monitor.handler.commandCompleted(command);
         }
      }
   }

   /**
    * A response is first offered to the pending commands; only one that none of them claims goes
    * to the network.
    */
   private void processCommand(String message) {
      CBusCommand command = new CBusCommand(message, this.network, null);
      if (!(command_queue.dispatchResponse(command))) {
         network.processResponse(command);
      }
   }

   /**
    * Collects printable text up to a line end, a confirmation, or 1024 characters, and returns
    * null when nothing was collected or the read failed. The signal flags are local, so a '+' or
    * '=' pair counts only within one call.
    */
   private String readMessage(InputStream istream) {
      boolean gotEqual = false;
      boolean gotPlus = false;
      boolean isValidDatagram = false;
      StringBuffer buffer = new StringBuffer();
      char[] datagramChars = new char[2];
      try {
         char c;
         while (true) {
            // Only what has arrived is read, so the interrupt of stopThreads ends the reader in
            // its sleep and leaves the input to the network's closeStreams.
            int i = istream.available() > 0 ? istream.read() : -1;
            if (i == -1) {
               Thread.sleep(pollDelay);
               continue;
            }

            c = (char) i;

            if (logEnabled && logWriter != null) {
               logWriter.print(c);
               logWriter.flush();
            }

            if (
                  (c == '\n')
                  || (c == '\r')
            ) {
               break;
            } else if (Character.isISOControl(c)) {
               network.onSerialChar(c);
            } else if (c == '+') {
               if (gotPlus) {
                  gotPlus = false;
               } else {
                  gotPlus = true;
                  network.onPowerUp(getNetworkReceiver());
               }
            } else  if (c == '=') {
               // The second '=' sets a reconnect time 6000 ms from now; for example a clock
               // reading of 1000 gives 7000.
               if (gotEqual) {
                  network.reconnectPending = true;
                  network.reconnectTime = System.currentTimeMillis() + 6000;
                  gotEqual = false;
               } else {
                  gotEqual = true;
               }
            } else if (
                  (c >= 'g')
                  && (c <= 'z')
            ) {
               // The letter is only remembered as a packet code; it is not added to the message
               // text.
               datagramChars[0] = c;
               isValidDatagram = true;
            } else if (
                  (c >= 35)
                  && (
                        (c <= 39)
                        || (c == 46)
                   )
            ) {
               if (isValidDatagram) {
                  datagramChars[1] = c;
                  if (logEnabled && logWriter != null) {
                     logWriter.print(c);
                     logWriter.print("<cfm>");
                     logWriter.flush();
                  }
                  confirmPacket(datagramChars);
                  // a confirmation ends the current read
                  break;
               }

            } else {
               // A letter followed by any other character counts as confirmed with '.', and text
               // gathered before it is sent as a separate message. For input "86g05", "86" is
               // buffered, 'g' is remembered, and then '0' confirms "g.", processes "86" and
               // starts a new buffer with "05".
               if (isValidDatagram) {
                  datagramChars[1] = '.';
                  confirmPacket(datagramChars);
                  isValidDatagram = false;

                  if (buffer.length() > 0) {
                     processCommand(buffer.toString());
                     buffer = new StringBuffer();
                  }
               }
               buffer.append(c);
            }

            // Caps one message at 1024 characters; the rest arrives in the next call.
            if (buffer.length() >= 1024) break;
         }
      } catch (Exception exception) {
         // Other exceptions just return null and leave the interrupt state unchanged.
         if (exception instanceof IOException || exception instanceof InterruptedException) {
            // Leaves the interrupt set so run() ends the receiver and reports it after its sleep.
            if (exception instanceof IOException && Thread.currentThread() == thread) {
               SysEvent.log(
                     4,
                     826,
                     network.signature,
                     "cbus receive exception: "+exception
               );
            }
            Thread.currentThread().interrupt();
         }
         return null;
      }

      // An empty result makes run sleep instead of building a command from nothing.
      if (buffer.length() == 0) {
         return null;
      }

      return buffer.toString();
   }

   /**
    * The two characters are passed to the network only when it has queues, and are then matched
    * against the pending commands; a match that rejects them is logged.
    */
   private void confirmPacket(char[] datagramChars) {
      if (network.queues != null) {
         network.onSerialChars(datagramChars);
      }

      SysEvent.log(
            SysEvent.detailLevel,
            765,
            network.signature,
            "got packet confirm: " + new String(datagramChars)
      );

      HexUtil command = command_queue.findMatch(datagramChars);
      if (
            (command != null)
            && !(command.processConfirm(datagramChars))
      ) {
         SysEvent.log(
               SysEvent.detailLevel,
               765,
               network.signature,
               "Unexpected failure for packet confirm: " + new String(datagramChars)
         );
      }
   }

   /**
    * Asks the queue for commands until it returns null. Each one is marked abandoned and reported
    * to its network as its packet code followed by '#', then resent if it may be sent again, or
    * logged as failed.
    */
   void resendTimedOutCommands() {
      if (command_queue != null) {
         for (
               HexUtil command = command_queue.nextToSend();
               command != null;
               command = command_queue.nextToSend()
         ) {
            command.markAbandoned(true);

            char[] errorChars = new char[2];
            errorChars[0] = command.getPacketCode();
            errorChars[1] = '#';
            command.network.onSerialChars(errorChars);

            if (command.canSendAgain()) {
               try {
                  command.send();
               } catch (CBusCommandException e) {
                  SysEvent.log(
                        2,
                        827,
                        command.network.signature,
                        "C-Bus Send Error: "+e
                  );
               }
               // This log line is written after the resend attempt, even when send threw.
               SysEvent.log(
                     2,
                     827,
                     command.network.signature,
                     "C-Bus Send Error: Command timed out, resending"
               );
            } else {
               SysEvent.log(
                     2,
                     835,
                     command.network.signature,
                     "C-Bus Send Error: Command timed out, failed"
               );
            }
         }
      }
   }

   void stop() {
      // The thread is kept in a local because the field is cleared first; clearing it first makes
      // run's loop condition fail once the interrupt wakes the thread.
      Thread thread = this.thread;
      this.thread = null;
      try {
         if (input != null) {
            input.close();
         }
      } catch (IOException e) {
      }
      thread.interrupt();
   }

}
