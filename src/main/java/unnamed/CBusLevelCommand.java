package unnamed;

public final class CBusLevelCommand extends NoMatchReply {
   public CBusLevelCommand() {
      super(null);
   }

   /**
    * Resets the retry state so the same object can be sent again with a new level.
    */
   public void setLevel(int level) {
      reset();
      this.level = level;
      commandText = "\\46" + hexByte(level) + "0008";
      completed = false;
      attempts = 0;
   }
}
