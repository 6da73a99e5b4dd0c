/*
 * Lists the objects whose tag name matches the single argument, giving one 342 reply per tagged
 * entity in the form label/TagName=name, or 401 when the tag-name index yields no labelled pairs.
 * The database is resolved without a path.
 */
package unnamed;

import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;
import com.brinono.cgate.tag.model.TaggedCBusEntityType;

import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * DBTAGLIST command.
 * 
 */
public final class DbTagListCommand extends AbstractDbCommand
{
	public DbTagListCommand()
	{
		super();
		accessChecker = new AccessLevel(4);
		CommandRegistry.registerCommand("dbtaglist", this);
	}

	@Override
	public final boolean execute(AccessContext context, StringTokenizer command,
			Response response)
	{
		String tag;
		try
		{
			tag = nextArgument(command);
	
			// Any token after the tag raises an argument error, which ends the command without
			// this method setting a reply.
			checkNoExtraTokens(command, response);
		} catch (final Command.ArgException e1)
		{
			return false;
		}

		CGateTagDatabase tagBase = TagDatabaseRegistry.resolveDatabase(
				context.getPrincipal(), null);

		if (tagBase == null)
		{
			replyNoTagDatabase(response);
			return false;
		}

		ArrayList<LabeledPair> tlist = new ArrayList<LabeledPair>();
		ArrayList<Object> tagBaseList = tagBase.tagNameIndex.matching(tag);

		for (int i = 0; i < tagBaseList.size(); i++)
		{
			Object item = tagBaseList.get(i);

			if (item instanceof LabeledPair)
			{
				tlist.add((LabeledPair) item);
			}
		}

		if (tlist.size() > 0)
		{
			for (int i = 0; i < tlist.size(); i++)
			{
				LabeledPair pair = tlist.get(i);

				Object value = pair.second;
				// Pairs whose value is not a tagged entity are skipped, so a non-empty match can
				// still produce no reply lines.
				if (value instanceof TaggedCBusEntityType)
				{
					TaggedCBusEntityType valueText = (TaggedCBusEntityType) value;
					response.setPendingReply(
							342,
							pair.label + "/TagName="
									+ valueText.getTagName());
				}
			}
		}
		else
		{
			response.setPendingReply(401, "No objects found.");
		}

		return false;
	}

}
