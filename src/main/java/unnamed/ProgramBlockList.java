package unnamed;

import java.util.Vector;

/**
 * The program blocks of one unit, in the order they were added.
 */
public final class ProgramBlockList extends Vector<ProgramBlockData> {

    private static final long serialVersionUID = 1L;

    /**
     * The first block of the given type starting at the given address, or null.
     */
    public final synchronized ProgramBlockData find(int type, int start) {
        for (ProgramBlockData block : this) {
            if (block.type == type && block.start == start)
                return block;
        }
        return null;
    }
}
