package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
  A file copier.
*/
public final class FileCopier
  {
  /**
    Copies data from an input file to an output file.  Both files may be
    compressed (zip or gzip, chosen by file extension) or non-compressed.
    @param input         File to copy
    @param output        Destination; it must not exist yet
    @param overwrite     Not used
    @param entryName     If the outfile is a zipfile, write to this entry;
                         if the infile is a zipfile, read from this entry
    @exception IOException  Something failed
  */
  public static void copyEntry(File input, File output, boolean overwrite, String entryName)
    throws IOException
    {
    // Copies the data in chunks of 10000 bytes.
    int         BUFSIZE = 10000;
    InputStream in;
    OutputStream out;
    //
    // Open an appropriate byte stream for the infile
    if (isZipFile(input)) //infile is a zipfile
      {
      // Moves through the zip to the first entry with exactly this name; if no entry has that
      // name, IOException is thrown.
      ZipInputStream  zin = new ZipInputStream(new FileInputStream(input));
      ZipEntry entry = null;
      // skip to the requested entry
      while(((entry=zin.getNextEntry())!=null) && (!entry.getName().equals(entryName)));
      if(entry==null) throw new IOException("Zip entry "+entryName+" not found");
      in=zin;
      }
    else if (isGzipFile(input)) in = new GZIPInputStream(new FileInputStream(input));
    else in = new FileInputStream(input);
    //
    // Open the appropriate byte stream for the outfile
    if (output.exists()) throw new IOException("Destination file exists");
    //
    else
      if (isZipFile(output))
        {
        ZipOutputStream zout = new ZipOutputStream(new FileOutputStream(output,false));
        // A zip output holds a single entry, named entryName.
        zout.putNextEntry(new ZipEntry(entryName));
        out=zout;
        }
      else
        if (isGzipFile(output))
          out = new GZIPOutputStream(new FileOutputStream(output,false));
        else
          //plain copy
          out = new FileOutputStream(output,false);
          // The copy loop runs for every output type, not only the plain copy.
          byte[] buf = new byte[BUFSIZE];
          int len;
          // Copies while available() reports pending bytes, and reads at most one buffer at a
          // time.
          while(in.available()>0)
            {
            if ((len=in.read(buf,0,BUFSIZE))>0)
              out.write(buf,0,len);
            }
          in.close();
          out.close();
    }
  //------------------
  //PRIVATE METHODS
  //------------------
  private static boolean isZipFile(File file) throws IOException
    {
    String s = file.getCanonicalPath();
    // Case-insensitive match on the last four characters of the canonical path, so "A.ZIP" counts
    // as a zip file.
    return s.regionMatches(true,s.length()-4,".zip",0,4);
    }
  private static boolean isGzipFile(File file) throws IOException
    {
    String s = file.getCanonicalPath();
    // Case-insensitive match on a ".gz" suffix of the canonical path.
    return s.regionMatches(true,s.length()-3,".gz",0,3);
    }
  } //class FileCopier
