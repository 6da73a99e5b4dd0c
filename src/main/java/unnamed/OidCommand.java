/*
 * Implements OID: generates an identifier with UuidGenerator and sends it as one 301 reply of the
 * form OID=<value>; arguments are ignored.
 */
package unnamed;

import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.util.StringTokenizer;

final class OidCommand extends Command
{
    OidCommand()
	{
		accessChecker = new AccessLevel(3);

        setHelp (new String[] {
			"Syntax:  OID",
			"Generate a unique Object ID (OID or uuid).",
		});
	}

	@Override
	protected final boolean execute (AccessContext ctx, StringTokenizer st, Response rc)
	{
		String oid;

		oid = UuidGenerator.generate();
		rc.setPendingReply(301, "OID=" + oid);
		return (false);
	}
}
