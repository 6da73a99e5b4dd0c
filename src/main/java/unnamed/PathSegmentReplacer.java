package unnamed;

public final class PathSegmentReplacer
{
    /**
     * Replaces a segment equal to oldAddress in the leading part of the
     * given '/' separated path with newAddress.
     *
     * @param oldAddress  The segment to replace.
     * @param newAddress  The replacement segment.
     * @param path        The path to work on.
     * @return The path with the segment replaced, or the path unchanged.
     */
    public static String replaceAddressSegment(String oldAddress, String newAddress, String path)
    {
        // Paths shorter than two characters are returned unchanged; this also keeps the split
        // below from yielding only empty segments.
        if (path == null || path.length() < 2)
        {
            return path;
        }
        final String[] segments = path.split("/");
        int index;

        // Skips leading empty segments made by leading slashes, e.g. "/p/254" splits to "", "p",
        // "254".
        for (index = 0; segments[index].isEmpty(); index++);
        if (index + 1 >= segments.length)
        {
            return path;
        }

        // After a "p" segment, in any case, the next segment is tried first, then the one after
        // it; otherwise the first segment, then the third.
        if (segments[index].equalsIgnoreCase("p"))
        {
            if (segments[index + 1].equals(oldAddress))
            {
                segments[index + 1] = newAddress;
            }
            else if (index + 2 < segments.length && segments[index + 2].equals(oldAddress))
            {
                segments[index + 2] = newAddress;
            }
        }
        else if (segments[index].equals(oldAddress))
        {
            segments[index] = newAddress;
        }
        else if (index + 2 < segments.length && segments[index + 2].equals(oldAddress))
        {
            segments[index + 2] = newAddress;
        }

        // Now rebuild the path.
        String replacedPath = segments[0];

        for (index = 1; index < segments.length; index++)
        {
            replacedPath += "/" + segments[index];
        }

        return replacedPath;
    }
}
