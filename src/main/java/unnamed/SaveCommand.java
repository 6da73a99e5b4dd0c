package unnamed;

import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.util.StringTokenizer;

/**
 * Saves any information in the current database and then saves
 * the database back to disk.
 * 
 * <h3>CIS format</h3>
 * 
 * <h4>Request:</h4>
 * 
 * <pre>
 * dbsave &lt;filename&gt;
 * </pre>
 * 
 *<p>&lt;filename&gt; is optional.</p>
 *  
 * <h4>Response:</h4>
 * 
 * <table border=1 cellpadding=5>
 * <tr><td>441</td><td>Error writing tag database</td></tr>
 * </table>
 */
public final class SaveCommand extends AbstractDbCommand
{
    public SaveCommand()
    {
        accessChecker = new AccessLevel(4);
        
        CommandRegistry.registerCommand("dbsave", this);
    }
    
    @Override
    public final boolean execute(final AccessContext ac, final StringTokenizer st, final Response rsp)
    {
        // The file name is optional. When omitted it is null and is passed on as is.
        final String fileName = nextArgument(st); // the file name as a path
        
        // get the current database
        final CGateTagDatabase database = TagDatabaseRegistry.resolveDatabase(ac.getPrincipal(), null);
        // ensure database was found
        if (database == null)
        {
            replyNoTagDatabase(rsp);
            return false;
        }
        try
        {
            // Any exception here is reported as 441, with its message.
            database.importProject(fileName);
        }
        catch (Exception ex)
        {
            rsp.setPendingReply(441, "Error writing tag database: " + ex.getMessage());
            return false;
        }
        
        sendOk(rsp);
        return false;
    }
}
