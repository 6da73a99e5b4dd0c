package unnamed;

/**
 * Its only constructor is private, so instances can be created only inside this class.
 */
public final class FileNameHelper extends FileNameUtil {

    private NetworkClockFixer fixer;

    /**
     * Creates a new instance of FileNameHelper
     *
     * @param fixer
     */
    private FileNameHelper(NetworkClockFixer fixer) {
        super(fixer);
    }

}
