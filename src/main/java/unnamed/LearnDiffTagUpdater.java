/*
 * Applies the group address changes found by a network learn to the project's tag database. Every
 * output unit on the application's network adds to one LearnDifferenceMap. Each active difference
 * then moves a group's tag from its old number to its new one, first dropping any group already
 * holding the new number, and stamps the moved group with a comment property. Afterwards the
 * database is synced with the network while it is connected. If tag-autosave is yes, the database
 * is written back to its remembered URL through loadUrl(null). Constructing an instance hands it
 * to CBusLightingApplication as its TagDBDynamics.
 */
package unnamed;

import com.brinono.cgate.cbus.app.LearnDifference;
import com.brinono.cgate.cbus.app.LearnDifferenceMap;
import com.brinono.cgate.cbus.app.TagDBDynamics;
import com.brinono.cgate.cbus.app.lighting.CBusLightingApplication;
import com.brinono.cgate.cbus.core.CBusBaseNetwork;
import com.brinono.cgate.cbus.core.CBusUnit;
import com.brinono.cgate.cbus.dev.CBus2OutputUnit;
import com.brinono.cgate.sys.SysEvent;
import com.brinono.cgate.tag.TagAddressException;
import com.brinono.cgate.tag.TagException;
import com.brinono.cgate.tag.TagUpdateException;
import com.brinono.cgate.tag.model.Application;
import com.brinono.cgate.tag.model.Display;
import com.brinono.cgate.tag.model.Group;
import com.brinono.cgate.tag.model.Property;

import java.net.URL;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * To process network wide learn differences, and update tag data
 *
 */
public final class
LearnDiffTagUpdater implements TagDBDynamics
{
    LearnDiffTagUpdater() { CBusLightingApplication.setTagDBDynamics((TagDBDynamics) this); }

/**
 * Returns false for a null application, network or unit array, for a failed or ambiguous
 * application lookup, and for a failed autosave write. It returns true otherwise, including when
 * there are no differences or no database for the project.
 */
@Override
public final boolean // true on success
updateTagsFromLearn(CBusLightingApplication app, int source)
{
    if (app == null) return false;

    CBusBaseNetwork bn = app.getNetwork();
    LearnDifferenceMap ldm = new LearnDifferenceMap();

    if (bn == null) return false;

    CBusUnit[] units;

    if ((units = bn.getUnits()) == null) {
        return false;
    }

    // Units that are not output units are skipped. Each output unit fills the shared map under an
    // AccessToken labelled with the application's unit address.
    for (int unit=0; unit<units.length; unit++) {
        if (units[unit] instanceof CBus2OutputUnit) {
            ((CBus2OutputUnit)units[unit]).mapGroupAddresses(new AccessToken("Learn differences " + app.getUnitAddress()), ldm);
        }
    }

    SysEvent.log(9, 799, app.signature,
        "learn diffs: " + ldm.toString());

    Vector diffs = ldm.getActiveDifferences();
    // A null database, or an empty difference list, skips every update but still logs success and
    // returns true.
    CGateTagDatabase db = TagDatabaseRegistry.getProjectDatabase(bn.getProjectName());

    if (diffs.size() > 0 && db != null) {
        Vector app_found;

        try {
            app_found = db.findObjects(app.signature.getShortPath());
        }
        catch(TagAddressException t_ae) {
            return false;
        }

        // The application's short path must match exactly one tag object. Zero or several matches
        // abort the update.
        if (app_found.size() != 1) {
            return false;
        }

        Object obj = app_found.get(0);
        Application app_parent;
        
        if ( (app_parent = (Application) obj)
                        ==
            null) return false;

        for (Enumeration e = diffs.elements(); e.hasMoreElements();) {
            LearnDifference diff = (LearnDifference) e.nextElement();

            // diff.group is the old group number and diff.value the new one, both looked up as
            // decimal strings.
            Group grp_from = db.findGroup(app_parent,
                Integer.toString(diff.group));
            int grp_to_idx = db.indexOfGroup(app_parent,
                Integer.toString(diff.value));

            // before assigning the group name at DestinationGroup to
            // SourceGroup, remove (potentially) existing group from tag
            // DB
            if (grp_to_idx >= 0) {
                // The group already at the destination is removed from the address index, the tag
                // index and the application. For example, with group 5 moving to 12, an existing
                // group 12 is deleted, and group 5 is then readdressed so that its tag now names
                // 12.
                Group grp_to = app_parent.getGroup(grp_to_idx);

                db.addressIndex.remove(grp_to.getAddress());
                db.removeFromTagIndex(grp_to);
                app_parent.removeGroupAt(grp_to_idx);
            }

            if (grp_from != null) {
                // The old address entry is removed before setAddress, because the index is keyed
                // by address and the old key could not be found afterwards.
                db.addressIndex.remove(grp_from.getAddress());
                // The new address is the application address plus "/" and the destination number,
                // e.g. an application at "X" with destination 12 gives "X/12".
                grp_from.setAddress(app_parent.getAddress() + "/" +
                    Integer.toString(diff.value));
                // index the group under its new address
                db.addressIndex.storeEntry(grp_from.getAddress(), new LabeledPair(app_parent, grp_from, grp_from.getAddress()));

                Display disp;

                if ((disp = grp_from.getDisplay()) ==
                    null) {
                    disp = new Display();
                    grp_from.setDisplay(disp);
                }

                // A new property is added on every learn, so repeated learns accumulate several
                // LearnUpdateComment entries.
                Property prop = new Property();

                prop.setName("LearnUpdateComment");
                prop.setValue("Updated by network learn " +
                    new Date().toString() +
                    " sourceunit=" + Integer.toString(source));

                disp.addProperty(prop);
            }
        }

        // sync database after this learn operation
        CBusBaseNetwork nwreader = app.getNetwork();

        if (nwreader != null) {
            // The tag database is synced only while the network is connected; otherwise only a
            // failure is logged.
            if (nwreader.isConnected()) {
                try {
                    // A sync failure is only logged. It does not change the method's return value.
                    db.syncNetwork(nwreader, null, false, false);
                }
                catch(TagUpdateException t_ue) {
                    SysEvent.log(4, 863, TagDatabaseRegistry.getTagSignature(),
                        "Tag update failed:" + t_ue.getMessage());
                }
            }
            else {
                SysEvent.log(4, 863, TagDatabaseRegistry.getTagSignature(),
                    "Tag update failed");
            }
        }

        try {
            if (ConfigUtil.getConfigValue("tag-autosave", "no").equalsIgnoreCase(
                "yes")) {
                db.loadUrl((URL) null);
            }
        }
        catch(TagException t_e) {
            SysEvent.log(4, 861, TagDatabaseRegistry.getTagSignature(),
                "Can not write tag database to file");
            // Only a failed autosave write turns the result into false once differences have been
            // applied.
            return false;
        }
    }

    SysEvent.log(6, 753, TagDatabaseRegistry.getTagSignature(),
        "Tag database updated after learn operation");
    return true;
}
}
