/*
 * Recursively copies a file, or a whole directory tree, to a destination path.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public final class FileCopier2 {
    
    public static void copy(File source, File destination)
        throws IOException {
            
            if (source.isDirectory()) {
                
                // mkdir creates only one level, but each parent directory is made before its
                // children are copied, so deeper levels already have their parent.
                if (!destination.exists())
                    destination.mkdir();
                
                String[] children = source.list();
                for (int index = 0; index < children.length; index++)
                    
                    FileCopier2.copy(new File(source, children[index]), new File(destination, children[index]));
                
            }
            else {
                
                // The copy runs in chunks of up to 10000 bytes while available() reports bytes
                // left; an existing destination file is truncated and overwritten.
                byte[] buffer = new byte[10000];
                
                FileInputStream  input  = new FileInputStream(source);
                FileOutputStream output = new FileOutputStream(destination);
                
                while (input.available() > 0) {
                    
                    int bytesRead;
                    if ((bytesRead = input.read(buffer, 0, buffer.length)) > 0)
                        
                        output.write(buffer, 0, bytesRead);
                    
                }
                
                input.close();
                output.close();
                
            }
            
        }
    
}
