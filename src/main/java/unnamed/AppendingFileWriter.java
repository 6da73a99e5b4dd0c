/*
 * FileWriter that always opens its file in append mode, so existing content is kept and each write
 * adds to the end.
 */
package unnamed;

import java.io.FileWriter;
import java.io.IOException;

public final class AppendingFileWriter extends FileWriter {
    
    private int reservedCount;
    private int reservedLimit;
    
    private AppendingFileWriter(String fileName, int bufSize)
        throws IOException {
                
            // The true flag selects append mode; an IOException from opening the file goes to the
            // caller.
            super(fileName, true);
            
        }
    
    /**
     * Writes the string, appending to the file.
     */
    public final void write(String what)
        throws IOException {
            
            super.write(what);
                
        }
    
}
