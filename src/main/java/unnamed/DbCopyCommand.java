/*
 * Copies one tag database element into another. It takes a source address and a destination
 * address from the command tokens and resolves a tag database for each, for the caller's
 * principal. Each address must match exactly one element. The source element is deep-copied, and
 * the copy is stored in the destination element through the Castor field handler named by the
 * source type's XML name. The destination indexes are then rebuilt. Address failures reply 401,
 * copy or type failures reply 408, an OID-typed copy replies 301 with its OID, and every path of
 * execute returns false.
 */
package unnamed;

import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.AccessContext;
import com.brinono.cgate.tag.TagAddressException;
import com.brinono.cgate.tag.base.DeepTreeCopyException;
import com.brinono.cgate.tag.model.OIDType;
import com.brinono.cgate.tag.model.TaggedCBusEntityType;

import java.util.StringTokenizer;
import java.util.Vector;

import org.exolab.castor.mapping.FieldHandler;
import org.exolab.castor.xml.XMLClassDescriptor;
import org.exolab.castor.xml.XMLFieldDescriptor;

/**
 * Implements the dbcopy command, which copies a tag database element into the element at a destination address.
 */
public final class DbCopyCommand extends AbstractDbCommand {

    /**
     * Each construction builds a level-3 access checker and registers this instance under
     * "dbcopy", so a later construction registers a new instance under the same name.
     */
    public DbCopyCommand() {
        this.accessChecker = new AccessLevel(3);
        CommandRegistry.registerCommand("dbcopy", this);
    }

    @Override
    public final boolean execute(AccessContext ctx, StringTokenizer tokens, Response reply) {

        String srcaddress = nextArgument(tokens);
        String destaddress = nextArgument(tokens);

        if ((srcaddress == null) || (destaddress == null))
        {
            sendBadRequest(reply);
            return(false);
        }

        CGateTagDatabase srcdb = TagDatabaseRegistry.resolveDatabase(ctx.getPrincipal(), srcaddress);
        CGateTagDatabase destdb = TagDatabaseRegistry.resolveDatabase(ctx.getPrincipal(), destaddress);

        if ((srcdb == null) || (destdb == null))
        {
            replyNoTagDatabase(reply);
            return(false);
        }

        // This is an identity test on the resolved database objects, not an address comparison. It
        // is passed to copyTree as its second argument.
        boolean sameddatabase = (srcdb == destdb);

        // collectObjectPaths fills these four lists, but only the first path list and the first
        // type list are checked or used below.
        Vector paths1 = new Vector();
        Vector elementTypes1 = new Vector();
        Vector paths2 = new Vector();
        Vector elementTypes2 = new Vector();

        try {
            srcdb.collectObjectPaths(srcaddress, paths1, paths2, elementTypes1, elementTypes2);
        }
        catch (TagAddressException e) {
            reply.setPendingReply(401,"Bad source address: "+e.getMessage());
            return(false);
        }

        // Exactly one match is required. Zero matches, or two matching paths, both give 401 before
        // anything is copied.
        if (paths1.size()!=1 || elementTypes1.size()!=1) {
            reply.setPendingReply(401,"Source Address is not unique.");
            return(false);
        }

        Vector destPaths1 = new Vector();
        Vector destElementTypes1 = new Vector();
        Vector destPaths2 = new Vector();
        Vector destElementTypes2 = new Vector();
        try {
            destdb.collectObjectPaths(destaddress, destPaths1, destPaths2, destElementTypes1, destElementTypes2);
        }
        catch (TagAddressException e) {
            reply.setPendingReply(401,"Bad destination address: "+e.getMessage());
            return(false);
        }

        if (destPaths1.size()!=1 || destElementTypes1.size()!=1) {
            reply.setPendingReply(401,"Destination Address is not unique.");
            return(false);
        }

        // Both lists hold one entry each here, so index 0 is the sole match. The type entries are
        // cast to Castor XML class descriptors.
        Object fromElt = paths1.get(0);
        XMLClassDescriptor fromType = (XMLClassDescriptor)elementTypes1.get(0);
        Object toElt = destPaths1.get(0);
        XMLClassDescriptor toType = (XMLClassDescriptor)destElementTypes1.get(0);

        // Only nodes implementing DeepCopyableTagNode can produce a copy. Any other element type
        // gets 408 and nothing is changed.
        if (!(fromElt instanceof DeepCopyableTagNode)) {
            reply.setPendingReply(408,"Source element can not be copied");
            return(false);
        }

        Object newobj;

        try {
            newobj = ((DeepCopyableTagNode)fromElt).copyTree(null, sameddatabase, true);
        }
        catch (DeepTreeCopyException ex) {
            reply.setPendingReply(408,"Can not perform copy: "+ex.getMessage());
            return(false);
        }
        XMLFieldDescriptor fieldDesc;
        // The destination type is asked for a field whose XML name equals the source type's name.
        // Null means the destination has no child of that kind, so the copy is dropped unused.
        if ((fieldDesc=toType.getFieldDescriptor(fromType.getXMLName(), null, null))==null)
        {
            reply.setPendingReply(408,"Source and destination element types do not match");
            return false;
        }
        FieldHandler fieldHandler = fieldDesc.getHandler();
        if (fieldHandler==null)
        {
            reply.setPendingReply(408,"Unable to set field");
            return false;
        }
        // The copy is attached only after every check has passed, so a failed command leaves the
        // destination unchanged. Indexes are rebuilt right after the change so later lookups see
        // the new element.
        fieldHandler.setValue(toElt, newobj);
        destdb.rebuildIndexes();
        // A tag change is logged only when both the destination element and the copy carry tag
        // names.
        if (toElt instanceof TaggedCBusEntityType && newobj instanceof TaggedCBusEntityType)
            destdb.logTagChange(destaddress, ((TaggedCBusEntityType)toElt).getTagName(), ((TaggedCBusEntityType)newobj).getTagName());

        if (newobj instanceof OIDType)
            reply.setPendingReply(301,"OID="+((OIDType)newobj).getOID());
        else
            sendOk(reply);
        return(false);
    }


}
