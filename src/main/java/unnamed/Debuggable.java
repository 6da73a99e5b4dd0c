/*
 * Implemented by objects that DEBUG can report; each returned string becomes one reply line.
 */
package unnamed;

import com.brinono.cgate.debug.DebugStrings;

public interface Debuggable
{
    DebugStrings getDebugStrings();
}
