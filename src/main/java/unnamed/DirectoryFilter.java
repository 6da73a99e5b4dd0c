package unnamed;

import java.io.File;
import java.io.FilenameFilter;

/**
 * Accepts only directory entries.
 */
final class DirectoryFilter implements FilenameFilter {
	private ProjectDirectory projectDirectory;
	DirectoryFilter(ProjectDirectory source) {
		super();
	}
	/**
	 * @return true if the entry is a directory.
	 */
	@Override
	public final boolean accept(File dir, String fileName) {
		File f;
		// The name is resolved against dir, so a missing entry or a plain file is rejected.
		if ((f = new File(dir, fileName)).isDirectory()) {
			return true;
		}
		else {
			return false;
		}
	}
}
