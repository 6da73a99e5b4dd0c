package unnamed;

/**
 * A snapshot of a loaded project's name and state, as shown by PROJECT LIST.
 */
public final class LoadedProject {

    public final String name;
    public final String state;

    public LoadedProject(String name, String state) {
        this.name = name;
        this.state = state;
    }

    public final String toString() {
        // A null name or state prints as "null".
        return "project=" + name + " state=" + state;
    }
}
