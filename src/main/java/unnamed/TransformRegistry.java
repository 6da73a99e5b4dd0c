package unnamed;

import com.brinono.cgate.transform.TransformException;
import com.brinono.cgate.transform.transforms.Transform;
import com.brinono.cgate.transform.transforms.Transforms;

import java.io.File;
import java.io.FileReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import org.exolab.castor.xml.Unmarshaller;

/**
 * Registry of known (and available)  transforms; XSLT file locations
 * are taken from the transform.base configuration setting
 * 
 *
 */
public final class TransformRegistry
{

private static Transforms transforms = null;

// transforms indexed by their source version
private Hashtable transformsByFrom = null;

/**
 * Reads the transform.base configuration value; the stylesheets and projectversions.xml are
 * resolved against it.
 */
static File getTransformBaseDir()
{
    String transform_base_dir = "transform.base";

    File tbase = new File(ConfigUtil.getConfigValue(transform_base_dir, null));

    return tbase;
}

/**
* Call this before querying available transform times, etc,
* ensures that the transform data is loaded and
* indexed
* 
*/
public void
loadTransforms(boolean dummy_first_call)
throws TransformException
{
// Transforms are loaded once into a static field shared by all instances. Each instance indexes
// its own copy on every call.
if (transforms == null) {
    File tbase = getTransformBaseDir();

    File versionsfile = new File(tbase, "projectversions.xml");

    Unmarshaller xml_unmarshaller =
        new Unmarshaller(
            Transforms.class);

    xml_unmarshaller.setValidation(true);
    xml_unmarshaller.setWhitespacePreserve(true);

    FileReader in = null;

    try {
        in = new FileReader(
            versionsfile);

        transforms = (Transforms)
        xml_unmarshaller.unmarshal(in);

        in.close();
    }
    catch(Exception ex) {
        // Clears the field on failure so the next call tries to load again.
        transforms = null;
        throw new TransformException("Loading projectversions.xml failed: " +
            ex.getMessage());
    }
}

indexTransforms();
}

/**
* Get (or load if not available and create index)
* 
* @param db_version the current version
* @param target_version the required version
* @return a precomputed path of transformations from one version to another, each step with the
*         file name of an XML Stylesheet
* @throws TransformException if the transforms can not be loaded or a version is missing
*/
public TransformStep []
findTransformChain(String db_version, String target_version)
throws TransformException
{
loadTransforms(false);

if (target_version == null || db_version == null) {
    throw new TransformException("Current or required version missing");
}

// Returns null when no chain exists.
return toTransformSteps(findChains(db_version, target_version));
}

/**
 * Turns a list of transforms into steps whose XSLT files are resolved against the base directory.
 * Returns null for a null or empty list.
 */
public static TransformStep []
toTransformSteps(Vector transform_chain)
{
if (transform_chain != null && transform_chain.size() > 0) {
    Iterator i1 = transform_chain.iterator();
    int ix = 0;
    TransformStep [] transform_file_names =
        new TransformStep[transform_chain.size()];

    while(i1.hasNext()) {
        com.brinono.cgate.transform.transforms.Transform t1 =
            (com.brinono.cgate.transform.transforms.Transform)i1.next();

        transform_file_names[ix] = new TransformStep(
            t1.getFromVersion(),
            t1.getToVersion(),
            new File(getTransformBaseDir(), t1.getXSLTFile()));

        ix++;
    }

    return transform_file_names;
}
else {
    return null;
}
}

/**
 * Returns the shortest chain found. A direct one-step transform is returned at once. Returns null
 * when nothing starts at source_version, and an empty Vector when no path reaches the target.
 */
public Vector
findChains(String source_version, String target_version)
{
Vector choice = new Vector();
Vector trns;

// A version that was never indexed can throw here if loadTransforms has not run.
if ((trns = (Vector)transformsByFrom.get(source_version)) != null &&
        trns.size() > 0) {
    Enumeration e1 = trns.elements();

    while(e1.hasMoreElements()) {
        Transform t1 = (Transform)e1.nextElement();

        if (target_version.equals(t1.getToVersion())) {
            // single step
            choice.add(t1);
            return choice;
        }
        else {
            Vector curpath = new Vector();

            curpath.add(t1);

            Vector chain = searchChains(curpath, target_version);

            if (chain != null && chain.size() > 0) {
                if (choice.size() == 0 ||
                        chain.size() < choice.size()) {
                    choice = chain;
                }
            }
        }
    }
}
else {
    return null;
}

return choice;
}

private static boolean
containsTransform(Vector vs, Transform t)
{
if (vs == null) return false;

Iterator i = vs.iterator();

while(i.hasNext()) {
    // Compares by reference, not equals.
    if (t == i.next()) {
        return true;
    }
}

return false;
}

/**
 * Depth-first search from the last transform on the path. Each branch extends its own copy of the
 * path, so a returned chain holds only the steps of that branch.
 */
private Vector
searchChains(Vector this_path, String target_version)
{
Transform this_trns = (Transform)this_path.lastElement();
Vector trns, choice = new Vector();

if (this_trns == null || target_version == null) {
    return null;
}

String new_this_version = this_trns.getToVersion();

if ((trns = (Vector)transformsByFrom.get(new_this_version)) != null &&
        trns.size() > 0) {
    Enumeration e1 = trns.elements();

    while(e1.hasMoreElements()) {
        Transform t1 = (Transform)e1.nextElement();

        // The first transform that reaches the target ends the search at this level.
        if (target_version.equals(t1.getToVersion())) {
            if (containsTransform(this_path, t1)) {
                // the final step is already part of the path
                return null;
            }

            this_path.add(t1);

            return this_path;
        }
        else {
            // Transforms already on the path are skipped, so cycles do not recurse again.
            if (containsTransform(this_path, t1)) {
                continue;
            }

            Vector next_path = new Vector(this_path);
            next_path.add(t1);

            Vector chain = searchChains(next_path, target_version);

            if (chain != null && chain.size() > 0) {
                if (choice.size() == 0 ||
                        chain.size() < choice.size()) {
                    choice = chain;
                }
            }
        }
    }
}
else {
    return null;
}

return choice;
}

private void
indexTransforms()
{
transformsByFrom = new Hashtable();

Transform[] versions = transforms.getTransform();

for (int i = 0; i < versions.length; i++) {
    indexTransform(versions[i]);
}
}

/**
 * Groups transforms by their source version, keeping them in file order.
 */
private void
indexTransform(Transform t)
{
String ts = t.getFromVersion();
Vector transforms_fv;

if ((transforms_fv = (Vector)transformsByFrom.get(ts)) == null) {
    transforms_fv = new Vector();
    transforms_fv.add(t);
    transformsByFrom.put(ts, transforms_fv);
}
else {
    transforms_fv.add(t);
}
}

}
