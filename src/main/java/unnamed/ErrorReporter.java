/*
 * Callback interface that is notified with one TagProblem for each detected difference.
 */
package unnamed;

public interface ErrorReporter {

        // Listener interface
        public void onDifference(TagProblem difference);

    }
