package unnamed;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts file names ending in .xml, ignoring case.
 */
final class XmlFileFilter implements FilenameFilter {
	@Override
	public final boolean accept(File dir, String fileName) {
		String l; 
		// Lower-casing lets ".XML" or ".Xml" match. Only the name is checked, so a directory
		// ending in .xml passes.
		l = fileName.toLowerCase();
		return l.endsWith(".xml");
	}
}
