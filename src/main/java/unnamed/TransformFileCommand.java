/*
 * Command that runs an XSLT transform on files. It needs three tokens: the source XML name, the
 * stylesheet name and the result name. These go as given to XsltRunner.transformFilePaths, so
 * relative names resolve as java.io.File resolves them. Success replies OK, and a
 * TransformException replies 408 with its message.
 */
package unnamed;

import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;
import com.brinono.cgate.transform.TransformException;

import java.util.StringTokenizer;

/**
 * The implementation of the command to transform an XML File.
 */
public final class TransformFileCommand extends Command {

    /**
     * Requires access level 4. The command name is the descriptive text rather than a keyword, and
     * the five help lines give the syntax.
     */
    public TransformFileCommand() {
        this.accessChecker = new AccessLevel(4);
        String commandName = "Transform an XML file using an XSLT script";
        name  = commandName;

        String help[] = new String[5];
        help[0] = "Syntax:  TRANSFORM FILE <source-file-name> <xslt-file-name> <result-file-name>";
        help[1] = "Transform an XML file using an XSLT script";
        help[2] = " <source-file-name> is the xml file to be transformed (relative to C-Gate base directory)";
        help[3] = " <xslt-file-name> is the xslt transform script";
        help[4] = " <result-file-name> is the name of the resulting file (relative to C-Gate base directory)";
        setHelp(help);
    }

    @Override
    protected final boolean execute(AccessContext ctx, StringTokenizer tokens, Response reply) {

        // Need source, xslt and result names
        if (tokens.countTokens() < 3) {
            // Fewer than three tokens gives a bad request. Tokens after the third are ignored.
            this.sendBadRequest(reply);
            return(false);
        }

        String src_name = tokens.nextToken();
        String xslt_name = tokens.nextToken();
        String dest_name = tokens.nextToken();
        XsltRunner xslt = new XsltRunner();
        try {
            xslt.transformFilePaths(src_name, xslt_name, dest_name);
            this.sendOk(reply);
        }
        catch (TransformException e) {
            reply.setPendingReply(408, "Transform failed: "+e.getMessage());
        }
        // False is returned whether or not the transform succeeded; the outcome travels only in
        // the reply.
        return false;
    }
}
