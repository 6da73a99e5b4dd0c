package unnamed;

import java.util.StringTokenizer;

final class CommandLine2 {

    String line;
    public StringTokenizer tokens;
    private int pos = 0;

    /**
     * Constructs a wrapper around the formal method request.
     */
    public CommandLine2(String formalCommand) {
        // Trimmed once here so isComment also catches "//" or "#" after leading blanks; a null
        // command throws NullPointerException.
        line = formalCommand.trim();
        tokens = new StringTokenizer(line);
    }

    /**
     * Returns null if no tokens are present.
     */
    final String nextToken() {
        if (tokens.hasMoreTokens()) {
            return tokens.nextToken();
        }
        return null;
    }

    final boolean isComment() {
        if (line.startsWith("//") || line.startsWith("#")) {
            return true;
        }
        return false;
    }
}
