package unnamed;

import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.project.ProjectException;
import com.brinono.cgate.transform.TransformException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.nio.CharBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ProjectFiles {
    private static String repairTransform = "transform/repair.xslt";
    private static String tidyDuplicatesTransform = "transform/tidyduplicategroups.xslt";

    /** Applies XSLT transforms to a project file. Backs up the current file first and takes an
     * optional transform file parameter to use.
     *
     * @param verbose if true then we only report what would happen.
     * @param fileName name of the project to transform.
     * @param transformFile (optional) File object of a transform to apply.
     * If absent a suitable set of transforms is identified and used.
     * @param outputFile name of output file. The project file is also used as a source
     * of data from which to build a list of transforms.
     * @param response provides a reply object to receive messages.
     */
    public static void transformProject(boolean verbose, String fileName,
            /* optional */ File transformFile,
            /* optional */ File outputFile,
            Response response)
            throws TransformException {
        File prjFile;
        // Step (0): Resolve where the project is to be found.
        try { prjFile = resolveProjectFile(fileName); }
        catch (IOException e) {
            response.setPendingReply(408, "Invalid project name: "+e.getMessage());
            return;
        }
        if (prjFile == null) {
            response.setPendingReply(408, "Invalid project name.");
            return;
        }

        // (1) Back up the output file with ".0" extension.
        if (!backupBeforeTransform(prjFile, outputFile, response))
            return;

        // (2) Apply transform, or determine and apply transforms required.
        if (outputFile == null) outputFile = prjFile;
        // Once outputFile has defaulted to prjFile it is never null here, so applyTransforms
        // always gets an output file from this path.
        File backOut = outputFile;
        applyTransforms(verbose, prjFile, transformFile, backOut, response);
    }

    /**
     * Returns false after sending a 408 reply when the backup cannot be named or written. The
     * caller then stops before anything is transformed.
     */
    private static boolean backupBeforeTransform(File prjFile, File outputFile,
            Response response) {
        if (outputFile == null) outputFile = prjFile;
        File backupFile;
        try {
            // The backup name is the canonical output path plus ".0", e.g. "/prj/home.xml" gives
            // "/prj/home.xml.0". An older backup is replaced.
            backupFile = new File(outputFile.getCanonicalPath().concat(".0"));
        } catch (IOException e) {
            response.setPendingReply(408, "Failed to identify zero file: "+e.getMessage());
            return false;
        }
        if (backupFile.exists()) backupFile.delete();
        // A missing output file is not an error: no backup is made and the transform still goes
        // ahead.
        System.gc();
        if (outputFile.exists()) {
            try { copyFile(outputFile, backupFile); }
            catch (IOException e) {
                response.setPendingReply(408, "Failed to create backup before transform: "
                        +e.getMessage());
                return false;
            }
        }
        return true;
    }

    /** Apply XSLT transforms, using a chain of transforms from transform sets
     * to bring the input file up to the current format.
     *
     * @param verbose only report actions, don't carry them out.
     * @param inFile Input file to transform. The version of the file is
     * identified to determine which transforms to use.
     * @param singleTransform If non-null, this is the only transform to use.
     * If null the required transforms are calculated.
     * @param outFile This is the output file. May be the same as the input
     * file.
     */
    public static void applyTransforms(boolean verbose,
            File inFile, /* optional */ File singleTransform,
            /* optional */ File outFile, Response response)
            throws TransformException {
        // Every step reads the previous temporary file and writes a new one, so the input file is
        // only replaced after the whole chain has succeeded.
        TransformStep[] transforms;
        if (singleTransform == null) {
            String required = CGateTagDatabase.getDbVersion(); // Required version.
            String present;
            if ((present = readDbVersion(inFile)) == null)
                throw new TransformException("Project File not found");
            logMessage(verbose, "current DBVersion is: "+present, response);
            logMessage(verbose, "wanted DBVersion is: "+required, response);
            // A project that is already at the required version returns before any temporary file
            // is created, and the output file is left untouched.
            if (present.equals(required)) {
                logMessage(verbose, "DBVersions match, no transform required",
                        response);
                return;
            }
            TransformRegistry reg = new TransformRegistry();
            reg.loadTransforms(false);

            // Present cannot be null at this point because it was checked above. In practice this
            // test only catches a missing required version.
            if ((required == null) || (present == null))
                throw new TransformException("Current or required version missing");
            java.util.Vector path = reg.findChains(present, required);
            transforms = TransformRegistry.toTransformSteps(path);
        } else {
            transforms = new TransformStep[1];
            transforms[0] = new TransformStep(null, null, singleTransform);
        }
        if ((transforms == null) || (transforms.length == 0))
            throw new TransformException("No suitable transforms");
        // Report to user.
        logMessage(verbose, "Calculated transform list:", response);
        for (int ii = 0; ii < transforms.length; ii++)
            logMessage(verbose, transforms[ii].toString(), response);
        // In verbose mode the plan is only reported, over code 199. Nothing is written.
        if (verbose) return;
        // Apply transforms, creating temporary files where necessary.
        if (outFile == null)
            throw new TransformException("no output file provided for transform.");
        // Create temporary file for intermediate transform steps.
        File transformI;
        try {
            /* 1. Copy input to a temporary file. */
            transformI = tempFileFor(inFile, "transform0");
            // The input is copied first, so a failed chain never modifies inFile itself, even when
            // outFile is the same file.
            copyFile(inFile, transformI);
        } catch (Exception e) {
            throw new TransformException(
                    "failed to create temporary input file: "+e.getMessage());
        }
        /* 2. Running the transformations, with I as the current input
         * name. */
        for (int 
            ii = 0;
            ii < transforms.length;
            ii++) {
            /* a. Create a name for a temporary output file. */
            File transformO;
            try {
                transformO = tempFileFor(inFile, "transform"+(ii+1));
                File xsltPath = transforms[ii].xsltFile;
                try {
                    XsltRunner.transformFileWithEncoding(transformI, xsltPath, transformO, TagDbFileStore.encoding);
                } catch (TransformException e) {
                    // Only the first step is retried.
                    if (ii != 0)
                        throw e;
                    // The input may have been saved with an ISO-8859-1
                    // encoding: relabel its XML declaration and try again.
                    File originale = transformI;
                    transformI = tempFileFor(inFile,"transform"+(ii+1)+"_iso8859fixed");
                    replaceXmlDeclaration(originale, transformI);
                    // The relabelled copy becomes the current input, so the loop below deletes it
                    // in place of the original temporary copy.
                    originale.delete();
                    // Apply transform
                    XsltRunner.transformFileWithEncoding(transformI, xsltPath, transformO, TagDbFileStore.encoding);
                }
            } catch (Exception e) {
                throw new TransformException("transform failed: "+e.getMessage());
            }
            /* b. Delete previous input file. */
            try {
                // The previous intermediate file is removed as soon as its output exists, so at
                // most one intermediate file is left per step.
                transformI.delete();
                transformI = transformO;
            } catch (Exception e) {
                throw new TransformException("transform failed: "+e.getMessage());
            }
        }
        /* 3. Rename the last temporary file to the output file. */
        if (outFile.exists() && !outFile.canWrite())
            throw new TransformException("No write permission for output file '"+outFile.toString()+"'.");
        if (outFile.exists()) {
            if (!outFile.delete()) {
                throw new TransformException("Failed to delete output file '"+outFile.toString()+"'.");
            }
            // The collection may release file handles still held by unclosed streams; the file is
            // then checked again, since a delete can appear to succeed while the file stays.
            System.gc();
            if (outFile.exists()) {
                throw new TransformException("Output file '"+outFile.toString()+"' still remains after deletion.");
            }
        }
        // The last intermediate file is created in the input's directory, so the rename stays on
        // one file system. On failure that temporary file is left behind.
        if (!transformI.renameTo(outFile))
            throw new TransformException("Failed to rename temp file '"+transformI.toString()+"' to output file '"+outFile.toString()+"'.");
    }

    /**
     * Messages are always written to the log. In verbose mode they are also sent to the client
     * with code 199.
     */
    private static void logMessage(boolean verbose, String msg, Response response) {
        if (verbose)
            response.setPendingReply(199, msg);
        response.log(msg);
    }

    /**
     * The temporary file is created next to the source, with names like
     * "<base>_transform1_<random>.tmp". Steps never collide because createTempFile keeps each name
     * unique.
     */
    private static File tempFileFor(File source, String prefix)
            throws IOException {
        File directory = source.getParentFile();
        String name = source.getName();
        // Strips any directory part that remains in the name before the base name is taken.
        if (name.lastIndexOf(File.separator) >= 0) {
            name = name.substring(name.lastIndexOf(File.separator)+1);
        }
        String base = FileNameUtil.baseNameWithoutExtension(name);
        return File.createTempFile(base+"_"+prefix+"_", ".tmp", directory);
    }

    /**
     * Copies line by line as UTF-8, so line endings become the platform separator and a final line
     * always ends with a newline. The copy is therefore not byte-exact.
     */
    public static void copyFile(File in, File out) throws IOException {
        FileInputStream  fis  = new FileInputStream(in);
        InputStreamReader isr = new InputStreamReader(fis, "UTF8");
        BufferedReader   bis = new BufferedReader(isr);
        FileOutputStream fos = new FileOutputStream(out);
        OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF8");
        BufferedWriter   bos = new BufferedWriter(osw);
        String aLine;
        while ((aLine = bis.readLine()) != null) {
            bos.write(aLine);
            bos.newLine();
            // The writer is flushed after every line. If an exception is thrown, the streams are
            // not closed.
            bos.flush();
        }
        bos.close();
        osw.close();
        fos.close();
        bis.close();
        isr.close();
        fis.close();
        System.gc();
    }

    /** Repairs a project file: tidies stray angle brackets, then applies the
     * repair and duplicate group stylesheets. The original file is kept with
     * an ".old" extension. */
    public static void repairProject(String fileName, Response response)
            throws ProjectException, TransformException {
        File inFile;
        try {
            inFile = resolveProjectFile(fileName);
        } catch (IOException e) {
            throw new TransformException(e.getMessage());
        }
        if (inFile == null)
            throw new TransformException("missing Project File parameter");

        /* 1. Copy input to a temporary file. */
        File transformI;
        try {
            transformI = tempFileFor(inFile,"xml.repair");
            copyFile(inFile, transformI);
        } catch (Exception e) {
            throw new ProjectException(
                    "failed to create repair file: "+e.getMessage());
        }
        // Any failure below, including one raised by a step that already threw a ProjectException,
        // is rethrown as one generic ProjectException with the message of its cause.
        try {

        /* 1b. Normalize XML structure. Tidy up any badly formed objects with
         * excess '<' or '>'. This is done directly on the file. */
        repairXmlText(transformI);

        /* 2. Apply first transform, using the canned repair stylesheet.
         */
        boolean noError = true;
        try {
            applyRepairTransform(transformI, repairTransform, response);
        } catch (Exception e) {
            response.setPendingReply(120, "Repair project data failed: "+e.getMessage());
            // Both stylesheets are tried even after the first one fails, so that both errors are
            // reported with code 120 before aborting.
            noError = false;
        }

        /* 3. Apply a second transform to collate group entries. */
        try {
            applyRepairTransform(transformI, tidyDuplicatesTransform, response);
        } catch (Exception e) {
            response.setPendingReply(120, "Repair duplicate groups failed: "+e.getMessage());
            noError = false;
        }

        // Any failure stops the repair before the original is touched, so the project file stays
        // unchanged.
        if (!noError)
            throw new ProjectException(
                    "at least one repair step failed.");

        /* 4. Rename the original input. */
        try {
            File oldFile;
            // The ".old" backup name comes from the URI path. The result of renameTo is not
            // checked.
            oldFile = new File(inFile.toURI().getPath() + ".old");
            if (oldFile.exists()) deleteFile(oldFile);
            inFile.renameTo(oldFile);
        } catch (Exception e) {
            throw new ProjectException(
                    "failed to rename original file: "+e.getMessage());
        }
        try {
            copyFile(transformI, inFile);
        } catch (Exception e) {
            throw new ProjectException(
                    "failed to replace original file: "+e.getMessage());
        }

        // The repair copy is deleted only after the project file has been replaced, so a failed
        // copy leaves the repaired data in the temporary file.
        deleteFile(transformI);

        } catch (Exception e) {
            throw new ProjectException(
                "failed to repair project file: "+e.getMessage());
        }
    }

    /**
     * Rewrites the file character by character in the project encoding. A '<' met while already
     * inside a tag first closes that tag, and a '>' outside any tag is dropped. For example
     * "<a<b>x>" becomes "<a><b>x".
     */
    private static void repairXmlText(File transformI) throws ProjectException {
        try {
            FileInputStream fis = new FileInputStream(transformI);
            InputStreamReader isr = new InputStreamReader(fis, TagDbFileStore.encoding);
            Reader reader = new BufferedReader(isr);

            /* 1a. Create a name for a temporary output file. */
            File transformO;
            transformO = tempFileFor(transformI, "repairedxml");
            FileOutputStream fos = new FileOutputStream(transformO);
            OutputStreamWriter osw = new OutputStreamWriter(fos, TagDbFileStore.encoding);
            BufferedWriter bos = new BufferedWriter(osw);
            // Close tags left open before a new '<' and drop stray '>'s.
            int ch;
            boolean intag = false;
            while ((ch = reader.read()) >= 0) {
                if ((char)ch == '<') {
                    if (intag) bos.append('>');  // End of invalid tag start.
                    intag = true;
                    bos.append((char)ch);
                } else if ((char)ch == '>') {
                    if (intag) {                 // End of tag.
                        intag = false;
                        bos.append((char)ch);
                    } else {                     // a stray '>' is ignored.
                        intag = false;
                    }
                } else {
                    bos.append((char)ch);
                }
            }
            reader.close();
            bos.close();

            /* 1b. Replace the original file. Copy new data to original. */
            try {
                // The result is copied back with copyFile, which reads as UTF-8. This round-trip
                // preserves the data only when the project encoding is also UTF-8.
                copyFile(transformO, transformI);
            } catch (Exception e) {
                throw new ProjectException(
                        "failed to replace original file: "+e.getMessage());
            }
            deleteFile(transformO);
        } catch (Exception e) {
            throw new ProjectException(e.getMessage());
        }
    }

    private static void applyRepairTransform(File transformInput,
            String xsltPath, Response response)
            throws ProjectException, TransformException {
        /* 1a. Create a name for a temporary output file. */
        File transformO;
        try {
            transformO = tempFileFor(transformInput, "repaireddata");
        } catch (Exception e) {
            throw new TransformException(
                "failed to create temporary repair file: "+e.getMessage());
        }

        /* 2. Apply transform, using the canned repair stylesheet. */
        File xslt;
        try {
            // Constructing a File does not check that the path exists; a missing stylesheet only
            // shows up as a failure inside applyTransforms.
            xslt = new File(xsltPath);
        } catch (Exception e) {
            throw new TransformException(
                "failed to access repair transform: "+e.getMessage());
        }
        // With a single transform applyTransforms does no version check, and it writes to
        // transformO, which is then copied back over transformInput.
        applyTransforms(/*verbose*/false,
                transformInput, xslt, transformO, response);

        /* 3. Replace the original file. Copy new data to original. */
        try {
            copyFile(transformO, transformInput);
        } catch (Exception e) {
            throw new ProjectException(
                    "failed to replace original file: "+e.getMessage());
        }
        try {
            deleteFile(transformO);
        } catch (Exception e) {
            throw new ProjectException(
                    "failed to delete temporary file: "+e.getMessage());
        }
    }

    private static void deleteFile(File transformO) {
        transformO.delete();
        System.gc();
    }

    /** To allow Windows/Latin1 encoded files to work we replace
     * the header "<?xml version="1.0" encoding="utf-8"?>"
     * by the header "<?xml version="1.0" encoding="iso-8859-1"?>".
     * Does basic line-by-line copy, looking for the header to replace. */
    private static void replaceXmlDeclaration(File inFile, File outFile)
            throws IOException {
        // FileReader and FileWriter use the platform default charset. The declaration is replaced
        // only when a whole line equals the UTF-8 declaration exactly.
        BufferedReader in = new BufferedReader(new FileReader(inFile));
        PrintWriter out = new PrintWriter(new FileWriter(outFile));
        String input = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
        String replace = "<?xml version=\"1.0\" encoding=\"iso-8859-1\"?>";
        String line;
        while ((line = in.readLine()) != null) {
            if (line.equals(input)) {
                out.println(replace);
            } else {
                out.println(line);
            }
            out.flush();
        }
        out.close();
        in.close();
    }

    private static String readDbVersion(File prjFile) {
        try {
            FileInputStream input = new FileInputStream(prjFile);
            try {
                FileChannel fc = input.getChannel();

                /* 
                * Get a CharBuffer from the source file
                */
                try {
                    // The whole file is mapped and decoded, so the cost grows with file size.
                    // Malformed UTF-8 is replaced, not rejected.
                    MappedByteBuffer bb =
                        fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());

                    // Decode as UTF-8
                    Charset charset = Charset.forName("UTF-8");
                    CharBuffer cb = charset.decode(bb);

                    // use a Regex to identify the version.
                    Pattern pat = Pattern.compile("<.*?DBVersion.*?>([^<]*)<");
                    Matcher mat = pat.matcher(cb);
                    if (mat.find() && (mat.group(1) != null)) {
                        return mat.group(1).trim();
                    }
                } finally {
                    fc.close();
                }
            } finally {
                input.close();
            }
        } catch (IOException x) {
            // An unreadable file has no version.
        }
        // Null also covers a file with no DBVersion element. applyTransforms reports that case as
        // "Project File not found".
        return null;
    }

    /** Resolves a project name to its canonical file within the project
     * directory.
     * @param filename (relative) name of the project.
     * @return the canonical file found.
     */
    public static File resolveProjectFile(String filename)
            throws IOException {
        String rest = ProjectDirectory.addXmlExtension(filename);
        String prjDir = ProjectFileTools.defaultProjectDir();
        ProjectDirectory pd = new ProjectDirectory(prjDir);
        File prjDirFile = pd.locateProjectFileOrDefault(filename);
        // The path is made canonical, so "." and ".." segments in the name are resolved against
        // the project directory.
        File f = new File(prjDirFile, rest);
        return f.getCanonicalFile();
    }

    private static File resolveArchiveFile(String filename)
            throws IOException {
        String rest = ProjectDirectory.addXmlExtension(filename);
        String prjDir = ProjectFileTools.defaultProjectDir();
        ProjectDirectory pd = new ProjectDirectory(prjDir);
        File archiveDir = new File(getArchiveDir());
        File f = new File(archiveDir, rest);
        return f.getCanonicalFile();
    }

    static private File resolveProjectDirFile(String fileName,
            boolean create) {
        String projectDir = ProjectFileTools.defaultProjectDir();
        ProjectDirectory pd = new ProjectDirectory(projectDir);
        return pd.resolveFile(fileName, create);
    }

    static private boolean projectExists(String fileName) {
        String projectDir = ProjectFileTools.defaultProjectDir();
        ProjectDirectory pd = new ProjectDirectory(projectDir);
        return pd.projectExists(fileName);
    }

    public static String firstProjectDirectory() {
        try {
            ProjectDirectory pd = new ProjectDirectory(
                    ProjectFileTools.defaultProjectDir());
            // Null means that no project directory is configured.
            if (pd.paths.size() <= 0) return null;
            return ((File)pd.paths.get(0)).getCanonicalPath();
        } catch (FileNotFoundException e) {
            return null;  // Bad config, just say there's no default dir.
        } catch (IOException e) {
            return null;
        }
    }

    public static String getProjectDir() {
        return ConfigUtil.getConfigValue("project.default.dir", "tag/");
    }

    public static String getEnabledDir() {
        return "tag/app/enable/";
    }

    public static String getArchiveDir() {
        return ConfigUtil.getConfigValue("project.default.archive-dir", "tag/archived");
    }
}
