/*
 * Locates project XML files under a configured project folder and rewrites them with XSLT
 * transforms or repair steps. transformProject resolves the name, backs the target up to a ".0"
 * file and calls runTransforms. runTransforms uses either one given stylesheet or a chain found
 * from the file's DBVersion to the current database version, runs each step between numbered temp
 * files in the project's folder, and renames the last result onto the output. repairProject works
 * on a temp copy: it fixes stray angle brackets, applies two repair stylesheets through
 * runTransforms, keeps the original as ".old" and copies the result back. Most copies go line by
 * line through copyFile.
 */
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
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ProjectFileTools {
   /**
    * Relative path, resolved against the working directory when applyRepairStylesheet wraps it in
    * a File.
    */
   private static String repairStylesheet =
      "transform/repair.xslt";
   
   private static String tidyGroupsStylesheet =
      "transform/tidyduplicategroups.xslt";   
   
   /**
    * Set only by the three-argument constructor; the no-argument one leaves all three at zero.
    */
   public int major;
   public int minor;
   public int patch;
   
   public ProjectFileTools(int major, int minor, int patch) {
      super();
      this.major = major;
      this.minor = minor;
      this.patch = patch;
   }

   public final int getMajor() {
      return major;
   }

   public final int getMinor() {
      return minor;
   }

   public final int getPatch() {
      return patch;
   }

   public ProjectFileTools() {
      super();
   }
   
   /**
    * When output is null the project is transformed in place. A bad name ends the call with a 408
    * reply instead of an exception, and so does a failed backup.
    */
   public static void transformProject(
         boolean verbose,
         String projectName,
         File transform,
         File output,
         Response response
   ) throws TransformException {
      File outputFile;
      File project;
      try {
         project = resolveProjectFile(projectName);
      } catch (IOException e) {
         response.setPendingReply(
               408,
               "Invalid project name: " + e.getMessage()
         );
         return;
      }
      
      if (project == null) {
         response.setPendingReply(
               408,
               "Invalid project name."
         );
         return;
      }
      
      if (!backupBeforeTransform(project, output, response)) {
         return;
      }
      
      outputFile = output;
      if (outputFile == null) {
         outputFile = project;
      }
      
      runTransforms(verbose, project, transform, outputFile, response);
   }

   /**
    * The backup goes next to the file that will be written, the output if given or else the
    * project: for home.xml it is home.xml.0. An older backup is deleted first. When the
    * destination does not exist yet, nothing is copied and the result is still true. Failures set
    * a 408 reply and return false.
    */
   public static boolean backupBeforeTransform(
         File project,
         File output,
         Response response
   ) {
      File dest = output;
      if (dest == null) {
         dest = project;
      }
      
      try {
         File zeroFile = new File(dest.getCanonicalPath() + ".0");
         if (zeroFile.exists()) {
            zeroFile.delete();
         }
         
         System.gc();
         if (dest.exists()) {
            try {
               copyFile(dest, zeroFile);
            } catch (IOException e) {
               response.setPendingReply(
                     408,
                     "Failed to create backup before transform: " + e.getMessage()
               );
               return false;
            }
         }
      } catch (IOException e) {
         response.setPendingReply(
               408,
               "Failed to identify zero file: " + e.getMessage()
         );
         return false;
      }
      
      return true;
   }

   /**
    * A null transform means the chain is chosen by version; otherwise the given stylesheet is the
    * only step. The verbose flag makes this a dry run that only lists the steps. Any step failure
    * becomes a TransformException.
    */
   public static void runTransforms(
         boolean verbose,
         File project,
         File transform,
         File output,
         Response response
   ) throws TransformException {
      TransformStep[] transforms = null;
      if (transform == null) {
         String dbVersion = CGateTagDatabase.getDbVersion();
         
         String sourceVersion = readDbVersion(project);
         if (sourceVersion == null) {
            throw new TransformException("Project File not found");
         }
         
         logMessage(verbose, "current DBVersion is: " + sourceVersion, response);
         logMessage(verbose, "wanted DBVersion is: " + dbVersion, response);
         
         // Matching versions return before anything is written, so the output stays as it was.
         if (sourceVersion.equals(dbVersion)) {
            logMessage(verbose, "DBVersions match, no transform required", response);
            return;
         }
         
         TransformRegistry registry = new TransformRegistry();
         registry.loadTransforms(false);
         
         if (
               (sourceVersion == null)
               || (dbVersion == null)
         ) {
            throw new TransformException(
                  "Current or required version missing"
            );
         }
         
         transforms = TransformRegistry.toTransformSteps(
               registry.findChains(
                     sourceVersion,
                     dbVersion
               )
         );
      } else {
         // An explicitly given stylesheet gets no from or to version.
         transforms = new TransformStep[1];
         transforms[0] = new TransformStep(
               null,
               null,
               transform
         );
      }
      
      if (
            (transforms == null)
            || (transforms.length == 0)
      ) {
         throw new TransformException("No suitable transforms");
      }
      
      logMessage(verbose, "Calculated transform list:", response);
      for (int i = 0; i < transforms.length; i++) {
         logMessage(verbose, transforms[i].toString(), response);
      }
      
      // Verbose mode stops after listing the plan and touches no files.
      if (verbose) return;
      
      if (output == null) {
         throw new TransformException("no output file provided for transform.");
      }
      
      File tempOutput = null;
      File tempInput = null;
      
      try {
         // Each step reads a temp copy, so the project is not changed until the final rename.
         tempInput = tempFileFor(project, "transform0");
         copyFile(project, tempInput);
      } catch (Exception e) {
         throw new TransformException("failed to create temporary input file: " + e.getMessage());
      }
      
      // Step i reads the current input and writes temp file "transform(i+1)"; the input is then
      // deleted and the output becomes the next input. With three steps, transform0 becomes
      // transform1, then transform2, then transform3, and only transform3 is left for the rename.
      for (int i = 0; i < transforms.length; i++) {
         try {
            tempOutput = tempFileFor(project, "transform" + String.valueOf(i + 1));
            
            TransformStep step = transforms[i];
            File xsltFile = step.xsltFile;
            try {
               XsltRunner.transformFileWithEncoding(tempInput, xsltFile, tempOutput, TagDbFileStore.encoding);
            } catch (TransformException e) {
               // Only the first step is retried, after rewriting the declaration into a new temp
               // file that replaces the input.
               if (i == 0) {
                  // retry the first step with the utf-8 declaration
                  // changed to iso-8859-1
                  File tempInput2 = tempFileFor(project, "transform" + String.valueOf(i + 1) + "_iso8859fixed");
                  convertDeclarationToLatin1(tempInput, tempInput2);
                  tempInput.delete();
                  tempInput = tempInput2;
                  
                  XsltRunner.transformFileWithEncoding(tempInput, xsltFile, tempOutput, TagDbFileStore.encoding);
               } else {
                  throw e;
               }
            }
         } catch (Exception e) {
            throw new TransformException("transform failed: " + e.getMessage());
         }
         
         try {
            tempInput.delete();
            tempInput = tempOutput;
            tempOutput = null;
         } catch (Exception e) {
            throw new TransformException("transform failed: " + e.getMessage());
         }
      }
      
      // An output that does not exist yet is made by the rename below.
      if (output.exists() && !output.canWrite()) {
         throw new TransformException("No write permission for output file '" + output.toString() + "'.");
      }
      
      // An existing output is deleted and checked to be gone before the rename.
      if (output.exists()) {
         if (!output.delete()) {
            throw new TransformException("Failed to delete output file '" + output.toString() + "'.");
         }
         
         System.gc();
         if (output.exists()) {
            throw new TransformException("Output file '" + output.toString() + "' still remains after deletion.");
         }
      }
      
      if (!tempInput.renameTo(output)) {
         throw new TransformException(
               "Failed to rename temp file '" + tempInput.toString()
               + "' to output file '" + output.toString() + "'."
         );
      }
   }

   /**
    * Every message goes to the response log; verbose mode also sends it as a pending 199 reply.
    */
   public static void logMessage(boolean verbose, String msg,
                                         Response response) {
      if (verbose) {
         response.setPendingReply(199, msg);
      }
      
      response.log(msg);
   }
   
   /**
    * Creates a new empty file with a unique name in the same folder as the given file, named from
    * the file's name, the purpose and a random part, ending in ".tmp". A file with no parent
    * folder gets null here, and createTempFile then uses the system temp folder.
    */
   public static File tempFileFor(File file, String purpose) throws IOException {
      File folder = file.getParentFile();
      
      String prefix = file.getName();
      
      int idx = prefix.lastIndexOf(File.separator);
      if (idx >= 0) {
          prefix = prefix.substring(idx + 1);
      }
      
      prefix = FileNameUtil.fileName(prefix);
      
      File temp = File.createTempFile(prefix + "_" + purpose + "_", ".tmp",
            folder);
      return temp;
   }
   
   /**
    * Copies line by line as UTF-8, so every line, including the last, ends with the platform line
    * separator, whatever line endings the source had.
    */
   public static void copyFile(File from, File to) throws IOException {
      FileInputStream fis = new FileInputStream(from);
      InputStreamReader isr = new InputStreamReader(fis, "UTF8");
      BufferedReader br = new BufferedReader(isr);
      
      FileOutputStream fos  = new FileOutputStream(to);
      OutputStreamWriter osw = new OutputStreamWriter(fos, "UTF8");
      BufferedWriter bw = new BufferedWriter(osw);
      
      String line;
      while ((line = br.readLine()) != null) {
    	  bw.write(line);
    	  bw.newLine();
    	  bw.flush();
      }
      
      bw.close();
      osw.close();
      fos.close();
      
      br.close();
      isr.close();
      fis.close();
      System.gc();
   }
   
   /**
    * Any failure, including those of the inner steps, reaches the caller as a ProjectException
    * with a "failed to repair project file:" prefix, except a bad or missing name, which is a
    * TransformException.
    */
   public static void repairProject(
         String projectName, Response response
   ) throws ProjectException, TransformException {
      File project;
      try {
         project = resolveProjectFile(projectName);
      } catch (IOException e) {
         throw new TransformException(e.getMessage());
      }
      
      if (project == null) {
         throw new TransformException("missing Project File parameter"); 
      }

      File temp = null;

      try {
         temp = tempFileFor(project, "xml.repair");
         copyFile(project, temp);
      } catch (Exception e) {
         throw new ProjectException("failed to create repair file: " + e.getMessage());
      }

      try {
         normalizeXml(temp);


         // Both stylesheets are tried even when the first fails; each failure adds a 120 reply and
         // the repair then stops before the original is replaced.
         boolean okay = true;

         try {
            applyRepairStylesheet(temp, repairStylesheet, response);
         } catch (Exception e) {
            response.setPendingReply(120, "Repair project data failed: " + e.getMessage());
            okay = false;
         }

         try {
            applyRepairStylesheet(temp, tidyGroupsStylesheet, response);
         } catch (Exception e) {
            response.setPendingReply(120, "Repair duplicate groups failed: " + e.getMessage());
            okay = false;
         }

         if (!okay) {
            throw new ProjectException(
                  "at least one repair step failed.");
         }

         try {
            File original = null;
            // The ".old" name is built from the decoded absolute path, so home.xml is kept as
            // home.xml.old, and an earlier .old file is deleted first.
            original = new File(project.toURI().getPath() + ".old");
            
            if (original.exists()) {
               deleteFile(original);
            }
            
            project.renameTo(original);
         } catch (Exception e) {
            throw new ProjectException("failed to rename original file: " + e.getMessage());
         }

         try {
            // After the rename the project path is free, so this copy creates the repaired file
            // under the original name.
            copyFile(temp, project);
         } catch (Exception e) {
            throw new ProjectException("failed to replace original file: " + e.getMessage());
         }
         deleteFile(temp);


      } catch (Exception e2) {
         throw new ProjectException("failed to repair project file: " + e2.getMessage());
      }
   }
   
   // Drops a '>' that closes no tag and inserts a '>' before a '<' that opens
   // while a tag is still open.
   public static void normalizeXml(File temp) throws ProjectException {
      try {
         FileInputStream fis = new FileInputStream(temp);
         InputStreamReader isr = new InputStreamReader(fis, TagDbFileStore.encoding);
         Reader reader = new BufferedReader(isr);
         
         File repaired = tempFileFor(temp, "repairedxml");
         
         FileOutputStream fos  = new FileOutputStream(repaired);
         OutputStreamWriter osw = new OutputStreamWriter(fos, TagDbFileStore.encoding);
         BufferedWriter writer = new BufferedWriter(osw);
         
         int in = 0;
         int i = 0;
         while ((i = reader.read()) >= 0) {
            char c = (char) i;
            
            if (c == '<') {
               if (in != 0) {
                  writer.append('>');
                  writer.append(c);
               } else {
                  in = 1;
                  writer.append(c);
               }
               continue;
            } else {
               if (c == '>') {
                  if (in != 0) {
                     in = 0;
                     writer.append(c);
                  } else {
                     in = 0;
                  }
                  continue;
               } else {
                  writer.append(c);
               }
            }
         }
         
         reader.close();
         writer.close();

         try {
            ProjectFileTools.copyFile(repaired, temp);
         } catch (Exception e) {
            throw new ProjectException("failed to replace original file: " + e.getMessage());
         }
         ProjectFileTools.deleteFile(repaired);
      } catch (Exception e) {
         throw new ProjectException(e.getMessage());
      }
   }
   
   /**
    * A non-null stylesheet makes runTransforms skip the version check and run just this one step.
    * Its output is the new empty temp file, which runTransforms deletes before renaming the result
    * onto it. The result is then copied back over the project file.
    */
   public static void applyRepairStylesheet(
         File project,
         String stylesheet,
         Response response
   ) throws ProjectException, TransformException {
      File temp = null;
      
      try {
         temp = tempFileFor(project, "repaireddata");
      } catch (Exception e) {
         throw new TransformException("failed to create temporary repair file: " + e.getMessage());
      }
      
      File repair = null;
      try {
         repair = new File(stylesheet);
      } catch (Exception e) {
         throw new TransformException("failed to access repair transform: " + e.getMessage());
      }
      
      runTransforms(
            false,
            project,
            repair,
            temp,
            response
      );
      
      try {
         copyFile(temp, project);
      } catch (Exception e) {
         throw new ProjectException("failed to replace original file: " + e.getMessage());
      }

      try {
         deleteFile(temp);
      } catch (Exception e) {
         throw new ProjectException("failed to delete temporary file: " + e.getMessage());
      }
   }
   
   public static void deleteFile(File file) {
      file.delete();
      System.gc();
   }
   
   /**
    * Only a line that exactly equals the utf-8 declaration is replaced; every other line is copied
    * unchanged. Both files use the platform's default charset.
    */
   public static void convertDeclarationToLatin1(File in, File out) throws IOException {
      BufferedReader reader = new BufferedReader(new FileReader(in));
      PrintWriter writer = new PrintWriter(new FileWriter(out));

      String defaultEncodingHeader = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";
      String revisedHeader = "<?xml version=\"1.0\" encoding=\"iso-8859-1\"?>";

      String line;
      while ((line = reader.readLine()) != null) {
         if (line.equals(defaultEncodingHeader)) {
            writer.println(revisedHeader);
         } else {
            writer.println(line);
         }
         writer.flush();
      }
      writer.close();
      reader.close();
   }
   
   /**
    * Decodes the whole file as UTF-8 and returns the trimmed text after the first tag whose name
    * contains DBVersion, up to the next '<'. For "<DBVersion> 1.2 </DBVersion>" it returns "1.2".
    * It returns null when the file cannot be read or nothing matches. The pattern does not cross
    * line breaks.
    */
   public static String readDbVersion(File file) {
      try {
         final FileInputStream inputStream = new FileInputStream(file);
         try {
            final java.nio.channels.FileChannel channel = inputStream.getChannel();
            try {
               final java.nio.MappedByteBuffer byteBuffer = channel.map(java.nio.channels.FileChannel.MapMode.READ_ONLY, 0, channel.size());
               final Charset charset = Charset.forName("UTF-8");
               final CharBuffer charBuffer = charset.decode(byteBuffer);
               final Pattern pattern = Pattern.compile("<.*?DBVersion.*?>([^<]*)<");
               final Matcher matcher = pattern.matcher(charBuffer);
               return (matcher.find() && matcher.group(1) != null ? matcher.group(1).trim() : null);
            } finally {
               channel.close();
            }
         } finally {
            inputStream.close();
         }
      } catch (IOException ignored) {
         return null;
      }
   }
   
   /**
    * Builds the file name with addXmlExtension, places it in the folder that
    * locateProjectFileOrDefault returns, and makes the path canonical.
    */
   public static File resolveProjectFile(String projectName) throws IOException {
      String filename = ProjectDirectory.addXmlExtension(projectName);
      ProjectDirectory pd = new ProjectDirectory(defaultProjectDir());
      File loc = pd.locateProjectFileOrDefault(projectName);
      File file = new File(loc, filename);
      return file.getCanonicalFile();
   }
   
   /**
    * Same steps as resolveProjectFile, but the folder comes from locateProjectFile instead of
    * locateProjectFileOrDefault.
    */
   private static File resolveProjectFileAlt(String projectName) throws IOException {
      String filename = ProjectDirectory.addXmlExtension(projectName);
      ProjectDirectory pd = new ProjectDirectory(defaultProjectDir());
      File loc = pd.locateProjectFile(projectName);
      File file = new File(loc, filename);
      return file.getCanonicalFile();
   }
   
   private static File resolveFileOrDir(String projectName, boolean enable) {
      ProjectDirectory pd = new ProjectDirectory(defaultProjectDir());
      return pd.resolveFile(projectName, enable);
   }
   
   private static boolean projectExists(String projectName) {
      ProjectDirectory pd = new ProjectDirectory(defaultProjectDir());
      return pd.projectExists(projectName);
   }
   
   /**
    * Returns the canonical path of the first listed project file, or null when the list is empty
    * or the folder cannot be read.
    */
   public static String firstProjectPath() {
      try {
         ProjectDirectory pd = new ProjectDirectory(defaultProjectDir());
         ArrayList projectFiles = pd.listProjectFiles();
         if (projectFiles.size() > 0) {
            return ((File)projectFiles.get(0)).getCanonicalPath();
         }
      } catch (FileNotFoundException e) {
         return null;
      } catch (IOException e) {
         return null;
      }
      
      return null;
   }
   
   /**
    * Read from the "project.default.dir" setting, with the relative "tag/" used when it is not
    * set.
    */
   public static String defaultProjectDir() {
      return ConfigUtil.getConfigValue("project.default.dir",
            "tag/");
   }
   
   public static String enableDir() {
      return "tag/app/enable/";
   }
   
   public static String defaultArchiveDir() {
      return ConfigUtil.getConfigValue("project.default.archive-dir",
            "tag/archived");
   }
}
