/*
 * Writes and reads the tag database's installation tree as XML through Castor. loadUrl marshals
 * the in-memory installation to a URL, using the remembered project URL when given null. For file
 * URLs it writes a sibling ".new" file, zip- or gzip-compressed by extension, then rotates the
 * current file to ".old" and moves the new one into place. Other URLs are written through a
 * URLConnection. loadNamedUrl reads an installation with the same extension rules, accepts it only
 * if its DBVersion equals CGateTagDatabase.dbVersion, renames its project and rebuilds indexes.
 * Both methods remember the URL for later writes.
 */
package unnamed;

import com.brinono.cgate.tag.TagException;
import com.brinono.cgate.tag.TagFilenameException;
import com.brinono.cgate.tag.TagReadException;
import com.brinono.cgate.tag.TagWriteException;
import com.brinono.cgate.tag.model.Installation;
import com.brinono.cgate.tag.model.Project;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownServiceException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

public final class
TagDbFileStore extends CGateTagDatabase
{

public
TagDbFileStore() {
}

/**
 * A null string passes a null URL to loadUrl, which then falls back to projectUrl. A malformed
 * string is rethrown as TagException.
 */
@Override
public void
importProject(String url_or_path)
    throws TagException
{
    try {
        loadUrl(url_or_path == null ? null : new URL(url_or_path));
    }
    catch(MalformedURLException mu_e) {
        throw new TagException(mu_e.getMessage());
    }
}

@Override
public void
loadUrl(URL url)
    throws TagException
{
    // An installation must already be held in memory, because it is what gets marshalled.
    if (installation == null) {
        throw new TagException("No instance available");
    }

    // A null URL means "write back to where the project was last read or written".
    if (url == null) {
        url = projectUrl;
    }

    if (url == null) {
        throw new TagException("No project instance available");
    }

    String dbver = installation.getDBVersion();

    // A missing version, or one whose first character sorts below '2', is stamped with the current
    // dbVersion before writing.
    if (dbver == null || dbver.charAt(0) < '2') {
        installation.setDBVersion(CGateTagDatabase.dbVersion);
    }

    try {

        OutputStreamWriter w = null;
        String sdb;

        try {

        if (url.getProtocol().equals("file")) {
            String path = url.toURI().getPath();
            // Output always goes to path + ".new" first, so a failed write leaves the existing
            // file untouched.
            String pathpurge = path.concat(".new");

            try {
                // The result of mkdirs is not checked. A directory that cannot be created shows up
                // as an IOException when the output stream is opened.
                File fatpfd = new File(path).getParentFile();

                if (fatpfd != null) fatpfd.mkdirs();
            }
            catch(SecurityException s_e) {
                throw new TagWriteException(
                    "Unable to prepare tag directory '" +
                        path + "': " +
                        s_e.getMessage());
            }

            // The extension test ignores case, so "tags.ZIP" is zipped. A path shorter than the
            // suffix gives a negative offset, regionMatches returns false, and the file is written
            // as plain XML.
            if (path.regionMatches(true,
                    path.length() - 4, ".zip", 0, 4)) {

                // The archive holds a single entry named tagdb.xml. Closing the writer in the
                // finally block also closes the zip stream.
                ZipOutputStream zipout = new ZipOutputStream(
                    new FileOutputStream(pathpurge));

                // zip mode is
                // one file in zip
                // store with "tagdb.xml"
                zipout.putNextEntry(new ZipEntry("tagdb.xml"));
                w = new OutputStreamWriter(zipout,
                    encoding);
            }
            else if (path.regionMatches(true,
                         path.length() - 3, ".gz", 0, 3)) {
                GZIPOutputStream gzipout = new GZIPOutputStream(
                    new FileOutputStream(pathpurge));

                w = new OutputStreamWriter(gzipout,
                    encoding);
            }
            else {
                w = new OutputStreamWriter(
                    new FileOutputStream(pathpurge),
                        encoding);
            }
        }
        else {
            // Non-file URLs are written directly, with no ".new" or ".old" handling. A protocol
            // without output support throws UnknownServiceException.
            URLConnection urlc = url.openConnection();

            // Indicate that we want to write to this URL!
            urlc.setDoOutput(true);

            // automatically calls Connection.connect()
            java.io.OutputStream outstream = urlc.getOutputStream();

            w = new OutputStreamWriter(outstream, encoding);
        }

        // The XML is marshalled into memory first so the text can be rewritten by the patterns
        // before anything reaches the output stream.
        StringWriter sw = new StringWriter();
        // marshal to memory new file
        Marshaller xml_marshaller = new Marshaller(sw);
        xml_marshaller.setEncoding(encoding);

        xml_marshaller.setSuppressNamespaces(true);

        // Validation is on unless tag-validate-db is set to something other than "yes", compared
        // without case.
        xml_marshaller.setValidation(
            ConfigUtil.getConfigValue("tag-validate-db", "yes")
                .equalsIgnoreCase("yes"));

        xml_marshaller.marshal(installation);

        sdb = sw.toString();

        // tidy up the marshalled text, then write it out
        sdb = oidTagPattern.matcher(sdb).replaceAll("");
        // Each of these patterns puts a line break before the matched opening tag, after the
        // oidTagPattern matches have been deleted.
        sdb = projectTagPattern.matcher(sdb).replaceAll("\n<Project>");
        sdb = networkTagPattern.matcher(sdb).replaceAll("\n<Network>");
        sdb = applicationTagPattern.matcher(sdb).replaceAll("\n<Application>");
        sdb = unitTagPattern.matcher(sdb).replaceAll("\n<Unit>");
        sdb = installationDetailTagPattern.matcher(sdb).replaceAll("\n<InstallationDetail>");

        w.write(sdb);
        }
        finally {
            // The writer is closed even when marshalling fails. Closing flushes the encoder and
            // finishes any zip or gzip stream.
            if (w != null) {
                w.close();
            }
        }

        // only after we don't choke during writing the DB
        // of course, this only works if the URL is a real file
        if (url.getProtocol().equals("file")) {
            // Rotation example for /p/tags.xml: delete /p/tags.xml.old, rename /p/tags.xml to
            // /p/tags.xml.old, then rename /p/tags.xml.new to /p/tags.xml. A failure at any step
            // throws and leaves the ".new" file in place.
            String path = url.toURI().getPath();
            String pathpurge = path.concat(".new");
            File cpur = new File(path.concat(".old"));

            if (cpur.exists() && !cpur.delete()) {
                throw new TagWriteException(
                    "Unable to delete for re-writing, file '" +
                        path + "'.");
            }

            File cfil = new File(path);

            if (cfil.exists() && !cfil.renameTo(cpur)) {
                throw new TagWriteException(
                    "Unable to rename file '" + path +
                        "' to '" +
                        cpur.getAbsolutePath() + "'.");
            }

            cpur = new File(pathpurge);

            if (!cpur.renameTo(cfil)) {
                throw new TagWriteException(
                    "Unable to rename file '" + pathpurge +
                        "' to '" +
                        cfil.getAbsolutePath() +
                            "'.");
            }
        }
    }
    catch(UnknownServiceException us_e) {
        // UnknownServiceException is caught before IOException because it is a subclass of it. The
        // final catch turns any other exception, such as URISyntaxException from toURI, into
        // TagWriteException.
        throw new TagWriteException(
            "Unable to write to file: " + us_e.getMessage());
    }
    catch(IOException io_e) {
        throw new TagWriteException(
            "I/O error writing to file " +
                io_e.getMessage());
    }
    catch(MarshalException m_e) {
        throw new TagWriteException("Marshalling exception: " + m_e.getMessage());
    }
    catch(ValidationException v_e) {
        throw new TagWriteException("Validation exception at: " + v_e.getLocation() +
            " (" + v_e.getMessage() + ")");

    }
    catch(Exception x) {
        throw new TagWriteException("Error writing project file: " + x.getMessage());
    }

    // everything worked, remember path for next write operation
    // and reset "changed" flag
    projectUrl = url;
    // projectUrl and loaded change only after a complete write. Any exception above leaves both as
    // they were.
    loaded = false;

    }

    /**
     * Replaces the in-memory installation with one read from url, and renames its project to
     * project_tag_name.
     */
    @Override
    public void
    loadNamedUrl(String project_tag_name, URL url)
        throws TagException
    {
        if (project_tag_name == null) {
            throw new TagFilenameException("No project name given");
        }

        if (url == null) {
            throw new TagFilenameException("No project file given");
        }

        try {
            InputStreamReader in = null;
            InputStream filein = null;
            // The URL path is used for the extension test even for non-file URLs, so a remote
            // "x.gz" is also decompressed.
            String path = url.getPath();

            try {
                if (url.getProtocol().equals("file")) {
                    File projfile;

                    try {
                        // File(URI) rejects URIs it cannot map to a file, and toURI rejects
                        // unescaped characters. Both cases fall back to the raw URL path.
                        projfile = new File(url.toURI());
                    }
                    catch(URISyntaxException u_se) {
                        projfile = new File(url.getPath());
                    }
                    catch(IllegalArgumentException u_se) {
                        projfile = new File(url.getPath());
                    }

                    filein = new FileInputStream(projfile);
                }
                else {
                    URLConnection urlc = url.openConnection();

                    filein = urlc.getInputStream();
                }

                if (path.regionMatches(true,
                        path.length() - 4, ".zip",
                            0, 4)) {
                    // Only the first zip entry is read, whatever its name.
                    ZipInputStream zipin = new ZipInputStream(
                        filein);

                    // one file in zip, do not check its name
                    zipin.getNextEntry();

                    in = new InputStreamReader(zipin, encoding);
                }
                else if (path.regionMatches(true,
                             path.length() - 3, ".gz",
                                 0, 3)) {
                    GZIPInputStream gzipin = new GZIPInputStream(
                        filein); in = new InputStreamReader(gzipin, encoding);
                }
                else {
                    in = new InputStreamReader(filein, encoding);
                }

                // unmarshal from stream
                Unmarshaller xml_unmarshaller = new Unmarshaller(
                    Installation.class);

                // accept elements regardless of their sequence order
                xml_unmarshaller.setProperty(
                    "org.exolab.castor.xml.lenient.sequence.order",
                    "true");

                xml_unmarshaller.setWhitespacePreserve(true);

                xml_unmarshaller.setValidation(
                    ConfigUtil.getConfigValue("tag-validate-db", "yes")
                        .equalsIgnoreCase("yes"));

                Installation tmp_installation =
                    (Installation)xml_unmarshaller.unmarshal(
                        in);

                // loaded is cleared before the version check, so it is reset even when the file is
                // then rejected.
                loaded = false;

                // check version
                String this_dbver =
                    tmp_installation.getDBVersion().trim();

                // The trimmed version must equal dbVersion exactly. On a mismatch the streams are
                // closed and the current installation is kept. The finally block closes them a
                // second time.
                if (this_dbver == null ||
                        !this_dbver.equals(CGateTagDatabase.dbVersion) ) {
                    in.close();
                    filein.close();

                    System.gc();

                    throw new TagReadException(
                        "Incompatible project: " +
                            "DBVersion is " + this_dbver + " and must be " +
                                CGateTagDatabase.dbVersion +
                                    " - perform a TRANSFORM PROJECT command to fix this");
                }

                // The read installation is kept only after the version check has passed.
                installation = tmp_installation;

                // change project tag name and project identifier address
                // to the given project name
                Project proj_node = installation.getProject();

                if (proj_node != null) {
                    // The project tag name and its address are both set to the given name, so the
                    // loaded project is addressed by the name the caller chose.
                    applyTagName(proj_node, project_tag_name);
                    proj_node.setAddress(project_tag_name);
                }

                logTagChange("Installation", null, null);

                // Indexes are rebuilt from the new installation before projectUrl is set, so the
                // lookups match the replaced tree.
                rebuildIndexes();

                // everything worked, remember path for save
                projectUrl = url;
            }
            finally {
                if (in != null) {
                    in.close();
                }

                if (filein != null) {
                    filein.close();
                }
            }
        }
        catch(UnknownServiceException us_e) {
            throw new TagReadException(
                "Unable to read file: " + us_e.getMessage());
        }
        catch(IOException io_e) {
            throw new TagReadException(
                "I/O error reading file " +
                    io_e.getMessage());
        }
        catch(MarshalException m_e) {
            throw new TagReadException(
                "Unmarshaling exception: " +
                    m_e.getMessage());
        }
        catch(ValidationException v_e) {
            // The validation message reports only the location of the failure.
            throw new TagReadException("Validation exception at: " +
                v_e.getLocation());
        }
}
    
/**
 * Public and static, so one encoding is shared by every instance for both reading and writing.
 * Changing it affects files already written in the old encoding.
 */
public static String encoding = "utf-8";

private static String dbVersionCache;
/**
 * Null until a read or write succeeds. loadUrl falls back to it when given no URL.
 */
private URL projectUrl = null;

}
