/*
 * Resolves one address argument for the caller's principal. For each resolved unit that is an
 * EDLT, it writes the bytes 193 and 0xea through an EdltSetter bound to the unit's parent. Address
 * errors end the command with 400 or 401 before anything is sent. Each unit is reported on its
 * own: OK on success, 408 on a write failure, and 402 for a resolved object of another type. Every
 * path returns false.
 */
package unnamed;

import com.brinono.cgate.cbus.core.CBusCommandException;
import com.brinono.cgate.cbus.dev.CBusEdlt;
import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;
import com.brinono.cgate.sys.AddressParseException;
import com.brinono.cgate.sys.AddressSyntaxException;
import com.brinono.cgate.sys.DoesNotExistException;

import java.util.Enumeration;
import java.util.StringTokenizer;

/**
 * Sends a fixed two-byte command (0xc1, 0xea) to every EDLT unit at the
 * given address.
 * <p>
 * This command takes a single argument - the unit address.
 */
public final class ClearEdlt extends Command {

// COMMAND:

  public ClearEdlt() {
    accessChecker = new AccessLevel(4);
  }

  @Override
  protected final boolean execute(
      AccessContext caller, StringTokenizer in, Response response
    ) {

    String add;
    EntityList unitList;

    new AddressResolver();

    try {
      add = nextArgument(in);
      // The address is read before the extra-token check, so a second token ends the command here.
      checkNoExtraTokens(in, response);
    }

    catch (Command.ArgException e) {
      return false;
    }

    try {
      unitList = AddressResolver.resolveAddress(
          caller.getPrincipal(), add, false, null
          );
    }
    catch (AddressSyntaxException e) {
      // A malformed address gives 400; a well-formed address that names nothing gives 401 with the
      // detail.
      response.setPendingReply(400, e.getMessage());
      return false;
    }
    catch (DoesNotExistException e) {
      response.setPendingReply(401, add + " (" + e.getMessage() + ")");
      return false;
    }
    catch (AddressParseException e) {
      response.setPendingReply(401, add + " (" + e.getMessage() + ")");
      return false;
    }

    // An empty resolution is also reported as 401, but with no detail text.
    if(unitList.size() <= 0) {
        response.setPendingReply(401, null);
        return false;
    }
    
    for (Enumeration e = unitList.elements(); e.hasMoreElements();) {
      ManagedObject o = (ManagedObject)e.nextElement();
      if (o instanceof CBusEdlt) {
        CBusEdlt unit = (CBusEdlt)o;

        AccessToken at = ManagedObject.getContext(response.createResultInfo());
        EdltSetter cmd = new EdltSetter();
        cmd.bind(at, unit.getParent()); 
        try {
            // 193 is the decimal form of 0xc1, the first byte named in the class description.
            int parameters[] = {193, 0xea};
            cmd.write(unit.getUnitAddress(), parameters);
            // Report Success
            sendOk(response);
        } catch (CBusCommandException cbce) {
            // The continue moves straight to the next unit, so one failed write does not stop the
            // rest.
            response.setPendingReply(408, add + " (" + cbce.getMessage() + ")");
            continue;
        }
      }

      else {
        response.setPendingReply(402, add);
      }
    }

    return false;
  }
}
