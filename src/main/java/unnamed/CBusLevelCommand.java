/*
 * Sets a level and rebuilds the command string from it, clearing completion and retry state for
 * reuse.
 */
package unnamed;

public final class CBusLevelCommand extends NoMatchReply {
   private int level;
   public CBusLevelCommand() {
      super(null);
   }

   public void setLevel(int level) {
      reset();
      this.level = level;
      commandString = "\\46" + toHexByte(level) + "0008";
      complete = false;
      retries = 0;
   }
}
