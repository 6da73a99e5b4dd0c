package unnamed;

import com.brinono.cgate.sys.SysEvent;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StreamTokenizer;
import java.util.Vector;

/**
 * A CGroupFile contains the CGroups currently in the system.
 *
 */
public final class CGroupFile extends ConfigurableComponent {

    /**
     * The c-groups.
     */
    public Vector<CGroup> groups = new Vector<CGroup>();

    /**
     * Construct a CGroupFile.
     *
     */
    public CGroupFile() {

        signature.assign("cgroups", null, false);

        ObjectRegistry.register("cgroups", this);
    }

    /**
     * Load the CGroups from a named file.
     *
     * @param dfile the name of the file.
     */
    public final void load(String dfile) {

        try {

            // Without a "config-path" setting the file is looked up under the relative directory
            // "config".
            String path = ConfigUtil.getConfigValue("config-path", "config");

            File infile = new File(path, dfile);

            FileReader in = new FileReader(infile);

            StreamTokenizer stok = new StreamTokenizer(in);

            stok.resetSyntax();

            // Every control character and space separates tokens, and every byte from 33 up is
            // part of a word, so addresses with punctuation stay whole.
            stok.whitespaceChars(0, 32);
            stok.wordChars(33, 255);
            stok.commentChar('#');
            stok.slashSlashComments(false);
            // End-of-line tokens end the member loop below, so each group's definition is confined
            // to a single line.
            stok.eolIsSignificant(true);

            int tval = stok.nextToken();

            while (true) {

                // Skip everything that is not a word until the end of the file.
                if (tval != StreamTokenizer.TT_WORD && tval != StreamTokenizer.TT_EOF) {
                    tval = stok.nextToken();
                    continue;
                }

                if (tval == StreamTokenizer.TT_EOF) {
                    break;
                }

                // Read the name of the c-group.
                String name = stok.sval;

                tval = stok.nextToken();

                if (tval != StreamTokenizer.TT_WORD) {
                    // A bad line stops the whole load; groups read before it are kept.
                    reportSyntaxError(name);
                    break;
                }
                // Either "power" or "switch".
                String type = stok.sval;

                tval = stok.nextToken();

                if (tval != StreamTokenizer.TT_WORD) {
                    reportSyntaxError(name);
                    break;
                }

                // The first member.
                String firstMember = stok.sval;

                tval = stok.nextToken();

                Vector<String> members = new Vector<String>();
                members.addElement(firstMember);

                // Reading stops at the end of the line or the end of the file; in both cases that
                // token starts the next round of the outer loop.
                while (tval == StreamTokenizer.TT_WORD) {

                    String newMember = stok.sval;

                    members.addElement(newMember);

                    tval = stok.nextToken();

                }

                CGroup group = new CGroup(name, type, members);

                groups.addElement(group);

            }

            // The reader is not closed if an exception occurs before this point.
            in.close();

        } catch (IOException io) {

            // Every IOException, including a read error partway through, is logged as a failure to
            // open.
            SysEvent.log(1, 933, signature, "Can't open C-Groups file: " + dfile);
        }

    }

    /**
     * Report a syntax error.
     *
     * @param cgroup the name of the C-Group name.
     *
     * @return void.
     */
    public void reportSyntaxError(String cgroup) {

        SysEvent.log(1, 934, signature, "Syntax error in C-Group file: " + cgroup);

    }

}
