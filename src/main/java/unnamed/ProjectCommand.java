/*
 * Base for the project commands; it installs an AccessLevel(4) access checker, which subclasses
 * may replace.
 */
package unnamed;

import com.brinono.cgate.cmd.Command;

public class ProjectCommand
         extends Command
{
   public ProjectCommand()
   {
      super();

      accessChecker = new AccessLevel(4);
   }
}
