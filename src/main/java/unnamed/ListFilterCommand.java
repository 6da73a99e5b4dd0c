/*
 * Base class that gives each subclass an AccessLevel 7 access checker, plus two list helpers the
 * subclasses share.
 */
package unnamed;

import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;

import java.util.ArrayList;
import java.util.Iterator;

public class ListFilterCommand extends Command
{
	public ListFilterCommand()
	{
		this.accessChecker = new AccessLevel (7);
	}

	/**
	 * Sends each line as its own 462 reply, in list order; an empty list sends nothing.
	 */
	static void sendEachLine (final Response rs, final ArrayList<String> lines)
	{
		int i = 0;
		final int size = lines.size();
		if (size > 0)
		{
			while (i < size)
			{
				rs.setPendingReply (462, lines.get (i));
				++i;
			}
		}
	}

	/**
	 * Removes only the first token equal to all, ignoring case, and reports whether one was found;
	 * any later all tokens stay in the list.
	 */
	static boolean consumeAllKeyword (final ArrayList<String> tokens)
	{
		final Iterator it = tokens.iterator();
		boolean all = false;
		while (it.hasNext())
		{
			final String token = (String) it.next();
			if (token.equalsIgnoreCase ("all"))
			{
				all = true;
				it.remove();
				break;
			}
		}
		return all;
	}
}
