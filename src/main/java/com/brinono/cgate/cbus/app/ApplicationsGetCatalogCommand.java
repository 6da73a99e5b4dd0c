package com.brinono.cgate.cbus.app;

import com.brinono.cgate.cmd.Command;
import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;

import java.io.Reader;
import java.io.Writer;
import java.util.StringTokenizer;

import unnamed.AccessLevel;
import unnamed.ApplicationCatalog;

/**
 * This class implements the control command that retrieves
 * the file that represents the C-Bus application catalog.
 */
public class ApplicationsGetCatalogCommand
    extends Command
{
    /**
     * constructs this class.  Does noting except
     * initialise itself and store the help
     * lines.
     */
    public ApplicationsGetCatalogCommand()
    {
        name = "Get the Application Catalog file as XML";
        setHelp(
            new String []
            {
                "syntax: APPLICATIONS GET_CATALOG",
                "Get the applications catalog as XML",
            }
        );

        // This command's own check asks for level 4, separate from the level 5 set on its group.
        accessChecker = new AccessLevel(4);
    }

    /**
     * executes the command.  This method opens a reader for
     * the catalog document, reads it in, and copies the
     * XML text to the response writer.
     *
     * @param caller The caller who is talking to us
     * @param tokens The parameters on the command line
     * @param response The response builder.
     *
     * @return true if this command caused the response to
     *         be sent, false otherwise
     */
    @Override
    protected final boolean execute(
        AccessContext caller,
        StringTokenizer tokens,
        Response response)
    {
        // The command takes no arguments, so any extra token is rejected with a 400 reply before
        // the catalog is opened.
        if(tokens.hasMoreTokens())
        {
            response.setPendingReply(400, null);
            return false;
        }

        try
        {
            Reader catalogText = (new ApplicationCatalog()).openCatalogReader();
            Writer out = response.getBufferWriter();

            // The 343 reply is sent before any XML, so the catalog text arrives between the 343
            // and 344 lines.
            response.setPendingReply(343, "Begin XML Snippet");

            // The catalog is copied in chunks of up to 10000 characters; a read result of zero or
            // -1 ends the loop.
            char buffer[] = new char[10000];
            int actual = catalogText.read(buffer, 0, buffer.length);
            while(actual > 0)
            {
                out.write(buffer, 0, actual);
                actual = catalogText.read(buffer, 0, buffer.length);
            }
            catalogText.close();

            // The writer is flushed before the 344 reply so the end marker cannot overtake
            // buffered XML.
            response.flushBuffer();

            response.setPendingReply(344, "End XML Snippet");
        }
        catch(Exception e)
        {
            // Any failure, including one after the 343 line, ends with a 408 reply carrying the
            // exception message.
            response.setPendingReply(408, e.getMessage());
        }

        // Always false, since every reply is sent by this method.
        return false;
    }
}
