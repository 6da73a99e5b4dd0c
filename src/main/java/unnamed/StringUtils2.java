/*
 * Returns true only for a non-null string with at least one character, so " " passes.
 */
package unnamed;

public final class StringUtils2 {
    
    public static boolean isNotEmpty(String s) {
        
        if (s == null || s.length() <= 0)
            
            return false;
        
        return true;
        
    }
    
}
