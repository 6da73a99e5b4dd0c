package unnamed;

import com.brinono.cgate.cbus.pp.PPException;

/**
 * Checks the location (project) a unit memory session works in.
 */
final class Locations {

    private Locations() {
    }

    /**
     * A null location means the active project; any other must name a loaded project.
     */
    static void check(String location) throws PPException {
        if (location == null) {
            return;
        }
        try {
            // Only a thrown exception matters here; the returned project is not used.
            ProjectRegistry.getProject(location);
        } catch (Exception ex) {
            // Any failure of the lookup becomes a PPException naming the location and the cause's
            // message.
            throw new PPException("Bad location: " + location + " (" + ex.getMessage() + ")");
        }
    }
}
