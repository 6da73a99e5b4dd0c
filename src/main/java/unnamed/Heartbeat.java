/*
 * Background thread that logs a level-5 event 700 at a fixed interval. When the memory-report
 * setting is "yes" in any letter case, it also logs a memory usage event 793 on each beat.
 */
package unnamed;

import com.brinono.cgate.sys.ObjectSignature;
import com.brinono.cgate.sys.SysEvent;

public final class Heartbeat extends Thread {
    
    private int             intervalMillis = 0;
    private ObjectSignature signature = new ObjectSignature();
    private boolean         reportEnabled = false;
    private Runtime         runtime;
    
    public Heartbeat(int interval_seconds) {
        
        signature.assign("cgate", null, false);
        
        // Seconds become milliseconds in int arithmetic, so values above 2147483 seconds overflow.
        intervalMillis = interval_seconds * 1000;
        reportEnabled = ConfigUtil.getConfigValue("memory-report", "no").equalsIgnoreCase("yes");
        runtime = Runtime.getRuntime();
        
    }
    
    public final void run() {
        
        while (true) {
            
            SysEvent.log(5, 700, signature, "");
            
            if (reportEnabled)
                
                reportMemory();
            
            // Interrupts are swallowed, so the loop never ends by itself; a zero interval logs
            // with no pause.
            try { sleep(intervalMillis); } catch (InterruptedException e) { }
            
        }
        
    } // run
    
    private void reportMemory() {
        
        long free, vm, inuse;
        
        free  = runtime.freeMemory();
        vm    = runtime.totalMemory();
        // in_use is total heap minus free heap: tot_vm 64000000 and free 24000000 give
        // in_use=40000000.
        inuse = vm - free;
        
        SysEvent.log(5, 793, signature,
            "in_use=" + Long.toString(inuse) +
            " free="  + Long.toString(free) +
            " tot_vm=" + Long.toString(vm));
        
    }

}
