/*
 * Maps project operations onto files under the default project directory. Adding a project loads
 * its tag database and network configs from a URL, and removing one writes the database back; the
 * other methods copy, rename, delete and archive project files. Existing names resolve through
 * findProjectFile and new names through findProjectDir; both pass the name through
 * ProjectDirectory.addXmlExtension and return canonical paths. Archive names resolve under a
 * configured archive directory. Load and save are synchronized on the store, and every file or tag
 * failure is rethrown as a ProjectException or a subclass of it.
 */
package unnamed;

import com.brinono.cgate.project.Project;
import com.brinono.cgate.project.ProjectException;
import com.brinono.cgate.project.ProjectNameInvalidException;
import com.brinono.cgate.tag.TagException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public final class FileProjectStore implements ProjectStore {

	// The file holding the project configuration
	private String location;

	// Default extension for project files
	private static String extension = "xml";

	@Override
	public final String getType() {
		return "file";
	}
	@Override
	public final String getPath() {
		return this.location;
	}
	/**
	 * location is only stored and returned by getPath; every file lookup below goes through
	 * ProjectFileTools.defaultProjectDir instead.
	 */
	public FileProjectStore(String location) {
		this.location = location;
	}
	@Override
	public final Project getProject(String name) {
		// This method reads no file itself; the tag database and network configs are attached only
		// when the project is passed to addProject.
		return new FileProject(name);
	}
	/**
	 * Loads the tag database and the network configs of a file-based project.
	 */
	@Override
	public final void addProject(Project proj) throws ProjectException {
		this.loadProject(proj);
	}
	private synchronized void loadProject(Project proj) throws ProjectException {
		if (proj instanceof FileProject) {
			FileProject f = (FileProject) proj;
			String n = f.name3;
			String file = f.fileName;
			CGateTagDatabase db;
			// Reuses the project's existing tag database if it has one, otherwise creates a
			// file-backed one, and in either case stamps it with the project's signature and name
			// before loading.
			if ((db = f.getTagDatabase()) == null) {
				db = new TagDbFileStore();
			}
			db.signature = f.signature;
			db.projectAddress = n;

			// Get the file to use
			URL url;
			// An explicit fileName must parse as a full URL with a protocol; only when it is null
			// is the file located from the project name.
			if (file != null) {
				try {
					url = new URL(file);
				} catch (MalformedURLException e) {
					throw new ProjectException("Can't parse filename: " + file);
				}
			}
			else {
				try {
					// Any failure while locating or converting the path, including an IOException
					// from canonicalization, becomes a ProjectException carrying its message.
					url = findProjectFile(n).toURI().toURL();
				} catch (Exception e) {
					throw new ProjectException("Can't access file: " + e.getMessage());
				}
			}
			//Load the tags
			try {
				// Tags load before the project's context config, and both must succeed before the
				// database is attached to the project.
				db.loadNamedUrl(n, url);
				db.loadConfig(f.context);
			} catch (TagException e2) {
				throw new ProjectException(e2.getMessage());
			}

			// Store the file name and database on the project
			f.fileName = file;
			// Attached only after a successful load, so a failed load leaves the project's
			// previous database in place and skips the network steps.
			f.setTagDatabase(db);

			// Reset the network to establish configs
			f.getNetworkManager().loadNetworks();

			// Load the network configs from the tagdb
			try {
				// Network configs are read for the project that the database's installation
				// reports, and applied to this FileProject.
				db.loadNetworkConfigs(db.getInstallation().getProject(), f);				
			}
			catch (TagException e) {
				throw new ProjectException("Error loading network configs: "+e.getMessage());
			}
		}
		else {
			throw new ProjectException("Invalid type.  Must be a file-based project.");
		}
	}
	@Override
	public final void removeProject(Project proj) throws ProjectException {
		// Removing a project writes its database back to its file rather than deleting it;
		// hasSubscription is the method that deletes a project file.
		this.saveProject(proj);
	}
	private synchronized void saveProject(Project proj) throws ProjectException {
		if (proj instanceof FileProject) {
			FileProject f = (FileProject) proj;
			URL url;
			try {
				// A blank or whitespace-only fileName is treated like null, so the file is found
				// by project name; a non-blank one must parse as a URL.
				if (f.fileName != null && f.fileName.trim().length() > 0) {					
					try {
						url = new URL(f.fileName);
					} catch (MalformedURLException e) {
						throw new ProjectException("Project has an filename");
					}					
				}
				else {
					url = findProjectFile(f.name3).toURI().toURL();
				}
			} catch (Exception e1) {
				// The malformed-URL ProjectException thrown just above is also caught here, so
				// every resolution failure reaches the caller as ProjectNameInvalidException.
				throw new ProjectNameInvalidException("Invalid filename");
			}
			try {
				// A mentésért felel.
				if (f.getTagDatabase() != null) {

					// onStart runs on the project before its database is written to the URL;
					// without a database neither call is made and an error is raised.
					f.onStart();

					// Save the file
					f.getTagDatabase().loadUrl(url);
				}
				else {
					throw new ProjectException("No project database to save");
				}
			}
			catch (TagException tde) {
				throw new ProjectException(tde.getMessage());
			}
		}
		else {
			throw new ProjectException("Invalid type.  Must be a file-based project.");
		}
	}
	/**
	 * Locates the XML file of an existing project.
	 */
	private java.io.File findProjectFile(String fileName) throws IOException {
		String projectName = ProjectDirectory.addXmlExtension(fileName);
		String baseDir = ProjectFileTools.defaultProjectDir();
		File f;
		// The returned file is not checked for existence here; unsubscribe checks exists() and
		// removeFile relies on delete() failing.
		f = new ProjectDirectory(baseDir).locateProjectFileOrDefault(fileName);
		File conffile;
		return(conffile = new File(f, projectName).getCanonicalFile());
	}
	/**
	 * Locates the XML file for a new project name.
	 */
	private java.io.File findProjectDir(String fileName) throws IOException {
		String projectName = ProjectDirectory.addXmlExtension(fileName);
		String baseDir = ProjectFileTools.defaultProjectDir();
		File pDir;
		// Used for destination names, so the result is where a new project file would go;
		// subscribe refuses to copy when it already exists.
		pDir = new ProjectDirectory(baseDir).locateProjectFile(fileName);
		return(pDir = new File(pDir, projectName).getCanonicalFile());
	}
	/**
	 * locates archive
	 */
	private java.io.File findArchiveFile(String fileName) throws IOException {
		File f = new File(fileName);
		// Relative archive names resolve against the configured archive directory, default
		// tag/archived; absolute names are used as given.
		if (!f.isAbsolute()) {
			f = new File(getArchiveDir(), fileName);
		}
		return(f = f.getCanonicalFile());
	}
	private java.io.File dedicatedDir(String fileName, boolean create) {
		String baseDir = ProjectFileTools.defaultProjectDir();
		// The create flag goes straight to resolveFile; unsubscribe passes false for the old name
		// and true for the new one.
		return (new ProjectDirectory(baseDir).resolveFile(fileName, create));
	}
	private boolean hasDedicatedDir(String fileName) {
		String baseDir = ProjectFileTools.defaultProjectDir();
		return (new ProjectDirectory(baseDir)).projectExists(fileName);
	}

	private static String getBaseDir() {
		return ProjectFileTools.defaultProjectDir();
			
	}
	private static String getArchiveDir() {
		return ConfigUtil.getConfigValue("project.default.archive-dir", "tag/archived");
	}
	@Override
	public final ArrayList<String> getProjectNames() throws ProjectException {
		try {
			return(listProjectNames());
		}
		catch(FileNotFoundException fnfe) {
			throw new ProjectException("FileNotFoundException: " + fnfe.getMessage());
		}
		catch(IOException ioe) {
			throw new ProjectException("IOException: " + ioe.getMessage());
		}
	}
	private ArrayList<String> listProjectNames() throws IOException {
		String baseDir = getBaseDir();
		ProjectDirectory projDir = new ProjectDirectory(baseDir);
		ArrayList files = new ArrayList();// fileok fog tartalmazni
		// Only the top level of each configured path is scanned: regular files whose names end in
		// .xml in any case are collected, and subdirectories are not descended.
		for (int i = 0; i < projDir.paths.size(); ++i) {
			File f1;
			if ((f1 = projDir.paths.get(i)).isDirectory()) {
				// mappákban belülre is keres.
				File[] f2;
				f2 = f1.listFiles(new XmlFileFilter());
				for (int j = 0; j < f2.length; ++j) {
					File f3 = f2[j];
					if (f3.isFile()) {
						files.add(f3);
					}
				}
			}
		}
		HashMap h = new HashMap();
		for (int i = 0; i < files.size(); ++i) {
			File file;
			String fileName = (file = (File)files.get(i)).getName();
			// Names are upper-cased and stripped of a trailing .XML, so Home.xml and HOME.XML in
			// two directories both become HOME; the first one found is kept.
			String projectName = fileName.toUpperCase();
			if (projectName.endsWith("." + ("xml").toUpperCase())) {
				projectName = projectName.substring(0, projectName.length() - "xml".length() - 1);
			}
			String nameToCheck;
			nameToCheck = projectName;
			// check for valid file name
			if (ProjectNameValidator.isValid(nameToCheck)) {
				// NB we store only one instance when duplicates exist
				if (!h.containsKey(projectName)) {
					h.put(projectName, file);
				}
			}
		}
		// The list follows HashMap key order, so it is not sorted.
		return(new ArrayList(h.keySet()));
	}
	/**
	 * Converts a project name to its file name.
	 */
	private static String sanitize(String name) {
		return ProjectDirectory.addXmlExtension(name);
	}
	/**
	 * Copies a project file to the file of a new project name.
	 *
	 * @throws ProjectException if the destination exists or the copy fails
	 */
	@Override
	public final void subscribe(String oldFileName, String newFileName, ProjectCallback proj) throws ProjectException {
		// Copies rather than moves: the old project file stays in place, and the copy is refused
		// if the new name's file already exists.
		proj.text("old filename=" + sanitize(oldFileName));
		proj.text("new filename=" + sanitize(newFileName));
		File p,s;
		try {
			s = findProjectFile(oldFileName);
			p = findProjectDir(newFileName);
			proj.text("new project file=" + p.getAbsolutePath());
			proj.text("old project file=" + s.getAbsolutePath());
			if (p.exists()) {
				throw new ProjectException("Destination project already exists");
			}
			File pp, sp;
			sp = s.getParentFile();
			pp = p.getParentFile();
			// create the destination directory if it differs from the source's
			if (!pp.getAbsolutePath().equals(sp.getAbsolutePath()) && !pp.exists()) {
				pp.mkdirs();
			}
			FileCopier2.copy(s, p);
		}
		catch(Exception e) {
			throw new ProjectException(e.getMessage());
		}
	}

	/**
	 * Renames a project file and, if present, its dedicated directory.
	 *
	 * @return whether the project file was renamed
	 */
	@Override
	public final boolean unsubscribe(String oldProjectFileName, String newProjectFileName, ProjectCallback proj) throws ProjectException {
		proj.text("old filename=" + sanitize(oldProjectFileName));
		File s;
		try {
			s = findProjectFile(oldProjectFileName);
		}
		catch(Exception e) {
			throw new ProjectException(e.getMessage());
		}
		// findProjectFile does not check existence, so a missing old file is caught here and
		// reported as ProjectNameInvalidException.
		if (s != null && s.exists()) {
			try {
				File p;
				p = findProjectDir(newProjectFileName);
				proj.text("new project file=" + p.getAbsolutePath());
				proj.text("proj file=" + s.getAbsolutePath());
				File sp;
				sp = s.getParentFile();
				File ofd = dedicatedDir(oldProjectFileName, false);
				File nfd = dedicatedDir(newProjectFileName, true);
				boolean renameDedicated;
				// The dedicated directory moves only when the old name has one and the old and new
				// directories differ. Its target must not already exist, which is checked before
				// the file rename, so a clash leaves the project file untouched.
				if (renameDedicated = hasDedicatedDir(oldProjectFileName) && !ofd.getAbsolutePath().equals(nfd.getAbsolutePath())) {
					renameDedicated = ofd != null && nfd != null;
				}
				if (renameDedicated) {
					// Check someone existed there already
					if (nfd.exists()) {
						throw new ProjectException("A dedicated directory already exists by this name.");
					}
				}
				String pfn = p.getName();
				// The file keeps its old parent directory and takes only the new file name, so
				// dir/OLD becomes dir/NEW even if findProjectDir pointed elsewhere. A failed
				// rename is returned as false, but the directory move below still runs.
				boolean renameDone = s.renameTo(new File(sp, pfn));
				System.gc();
				if (renameDedicated) {
					// Move the dedicated directory along
					if (!ofd.renameTo(nfd)) {
						// An error occurred
						throw new ProjectException("The dedicated directory rename failed.");
					}
				}
				return(renameDone);
			}
			catch(Exception e) {
				throw new ProjectException(e.getMessage());
			}
		}
		else {
			throw new ProjectNameInvalidException("Project not found");
		}
	}
	private File removeFile(String fileName) throws ProjectException {
		File f;
		try {
			// Returns the deleted file, or null when delete fails, which includes the case where
			// the file does not exist.
			if ((f=findProjectFile(fileName)).delete()) {
				return(f);
			}
			else {
				return(null);
			}
		}
		catch( Exception ifne ) {
			throw new ProjectException(ifne.getMessage());
		}
	}
	@Override
	public final boolean hasSubscription(String fileName, ProjectCallback proj) throws ProjectException {
		// for logging
		if (proj!=null) {
			proj.text("filename=" + sanitize(fileName));
		}
		File f;
		// Deletes the project file for the name: true means a file was removed, false means
		// nothing was deleted. Unlike the other methods, proj may be null here.
		if ((f=removeFile(fileName)) !=null) {
			if (proj != null) {
				proj.text("proj file=" + f.getAbsolutePath());
			}
			return(true);
		} else {
			return(false);
		}
	}
	/**
	 * Copies a project file into the archive.
	 */
	@Override
	public final void notifyChange(String oldFileName2, String newFileName2, ProjectCallback proj) throws ProjectException {
		proj.text("old filename=" + sanitize(oldFileName2));
		// The archive name is logged unchanged because it is not passed through addXmlExtension;
		// relative names land in the archive directory.
		proj.text("new filename=" + newFileName2);
		File p, s;
		try {
			s = findProjectFile(oldFileName2);
			p = findArchiveFile(newFileName2);
			proj.text("new project file=" + p.getAbsolutePath());
			proj.text("old project file=" + s.getAbsolutePath());
		}
		catch(Exception e1) {
			throw new ProjectException(e1.getMessage());
		}
		try {
			// the archive directory is created on the first archive, as copy creates its destination's
			p.getParentFile().mkdirs();
			FileCopier.copyEntry(s, p, false, "tagdb.xml");
		}
		catch(Exception e) {
			throw new ProjectException(e.getMessage());
		}
	}
	/**
	 * Restores a project file from the archive.
	 */
	@Override
	public final void notifyDelete(String projectFileName, String archiveFileName, ProjectCallback callback) throws ProjectException {
		callback.text("project filename=" + sanitize(projectFileName));
		callback.text("archive filename=" + archiveFileName);
		File p;
		File a;
		try {
			p = findProjectFile(projectFileName);
			a = findArchiveFile(archiveFileName);
			callback.text("restore from file=" + a.getAbsolutePath());
			callback.text("project file=" + p.getAbsolutePath());
		}
		catch(Exception e2) {
			throw new ProjectException(e2.getMessage());
		}
		try {
			// The same copy as notifyChange with source and destination swapped: the archive file
			// is copied onto the project file's location.
			FileCopier.copyEntry(a, p, false, "tagdb.xml");
		}
		catch(Exception e) {
			throw new ProjectException(e.getMessage());
		}
	}

	/**
	 * Checks whether the name is a valid project name.
	 */
	@Override
	public final boolean exists(String randomFileName) {
		// Only the name's format is checked and no file is looked up, so a valid name for a
		// missing project still returns true.
		return ProjectNameValidator.isValid(randomFileName);
	}
}
