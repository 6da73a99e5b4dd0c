/*
 * Applies an XSLT stylesheet to a source file and writes the result to a destination file, using
 * JAXP. The path-string entry point wraps each name in a File and calls the File form with no
 * encoding. The static method opens both streams, then rejects a stylesheet that is missing or has
 * "DOCTYPE" on any line, in any case. Otherwise it compiles and applies the stylesheet, and it
 * fails if the output file ends up empty. Every failure is reported as TransformException.
 */
package unnamed;

import com.brinono.cgate.transform.TransformException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.Scanner;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Utility class that runs XSLT transforms on files.
 */
public final class XsltRunner {

    public final void transformFilePaths(String srcname, String xsltname, String destfile) throws TransformException {
        File f1 = new File(srcname);
        File f2 = new File(xsltname);
        File f3 = new File(destfile);
        transformFile(f1, f2, f3);
    }

    private void transformFile(File srcfile, File xsltfile, File destfile) throws TransformException {
        transformFileWithEncoding(srcfile, xsltfile, destfile, null);
    }


    public static void transformFileWithEncoding(File srcfile, File xsltfile, File destfile, String encoding) throws TransformException {
        FileInputStream file_in;
        FileOutputStream file_out;
        Boolean bolerror=false;
        String strerror = null;
        try {
            // The destination is opened before the stylesheet is checked. FileOutputStream creates
            // or truncates it, so a rejected stylesheet still leaves an empty destination file.
            file_in = new FileInputStream(srcfile);
            file_out = new FileOutputStream(destfile);
        }
        catch (Exception x) {
            throw new TransformException(x);
        }
        try {
                 //verify xslt file
            Scanner in = new Scanner(xsltfile);
            // Lines are scanned one by one and upper-cased, so "<!doctype" also matches. The first
            // hit stops the scan.
            while (in.hasNextLine()){
               String line = in.nextLine();
               if (line.toUpperCase().contains("DOCTYPE")) {
                  strerror="invalid xslt file";
                  bolerror=true;
                  break;
               }
            }
            in.close();

         } catch (FileNotFoundException e) {
               strerror="xslt file not found";
               bolerror=true;
        }

        // Both streams are closed before the check failure is raised. If closing fails, that
        // exception is wrapped and thrown instead of the check message.
        if (bolerror) {
            try
              {
                 file_in.close();
                 file_out.close();
              }
            catch (Exception x) {
                throw new TransformException(x);
            }
            throw new TransformException(strerror);
        }

        TransformerFactory factory = TransformerFactory.newInstance();
        try
          {
             Transformer xform = factory.newTransformer(new StreamSource(xsltfile));
             if (encoding!=null) 
             {
                // The encoding is applied both as an output property and as a stylesheet parameter
                // named by the same OutputKeys constant.
                xform.setOutputProperty(OutputKeys.ENCODING,  encoding);
                xform.setParameter(OutputKeys.ENCODING,  encoding);
             }
             xform.transform(new StreamSource(file_in), new StreamResult(file_out));
             file_in.close();
             file_out.close();
          }
        catch (Exception x)
          {
            // Any failure while compiling, transforming or closing is rethrown carrying only its
            // message.
            throw new TransformException(x.getMessage());
          }
                // This check runs after the output stream has been closed, so the file length
                // reflects everything written. A stylesheet that produces no output fails here.
                if (destfile.length()==0)
                        throw new TransformException("transform produced an empty file.");
    }
}
