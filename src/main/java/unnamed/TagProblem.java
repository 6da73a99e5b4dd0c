/*
 * Describes one difference between the tag database and C-Bus: its kind, the address on each side
 * and a context string. It renders these as text for a command reply (code 345) or a level-5
 * system event 752.
 */
package unnamed;

import com.brinono.cgate.cmd.Response;
import com.brinono.cgate.sys.SysEvent;

public final class TagProblem {
        
        // Difference types

        private static int NONE            = 0;
        private static int MISSING_FROM_TAG_DB = 1;
        private static int MISSING_FROM_CBUS   = 2;
        private static int ADDRESS_MISMATCH    = 3;

        private String tagDbAddress;
        private String cbusAddress;

        private int differenceType = NONE;
        private String context;
        
        /**
         * t is stored without any check: 1, 2 and 3 select the cases in toString, and any other
         * value, NONE included, prints "No difference".
         */
        public TagProblem(int t, String tagDbAddress, String cbusAddress, String c) {

            differenceType = t;
            this.tagDbAddress = tagDbAddress;
            this.cbusAddress = cbusAddress;
            context = c;

        }

        public final String toString() {

            switch (differenceType) {

                // Each kind prints only the address that exists: kind 1 prints the C-Bus address
                // and kind 2 the tag database address.
                case 1:
                    return cbusAddress + " missing from tag database (" + context + ")";

                case 2:
                    return tagDbAddress + " missing from C-Bus (" + context + ")";

                case 3:
                    return "Tag database address "
                        + tagDbAddress
                        + " and C-Bus address "
                        + cbusAddress
                        + " are different "
                        + "(" + context + ")";
                default:
                    return "No difference";
            }

        }
        
        public final void reportTo(Response reply) {
            
            reply.setPendingReply(345, "Difference: " + toString());
            
        }
        
        final void logDifference() {

            SysEvent.log(5, 752, null, "Difference detected: " + toString());

        }
                
    }
