package unnamed;

import java.io.File;

/**
 * <p>Container for one (once chosen and filtered out of multiple other
 * choices) transformation step, inclusive of the selected XSLT file.</p>
 * 
 *
 */
public final class TransformStep
{
/**
 * Either version may be null; toString then shows only the XSLT file name.
 */
private String fromVersion = null;
private String toVersion = null;
public File xsltFile = null;

public TransformStep(String version_1, String version_2, File xsltFile)
{
super();

fromVersion = version_1;
toVersion = version_2;
this.xsltFile = xsltFile;
}

@Override
public String
toString()
{
if (fromVersion == null || toVersion == null) {
    // xsltFile must be non-null, or toString throws.
    return "Transform with XSLT file: " + xsltFile.getName();
}

return
   "Transform from " + fromVersion + " to " + toVersion +
       " XSLT file: " + xsltFile.getName();
}

public File
getXsltFile() { return xsltFile; }

}
