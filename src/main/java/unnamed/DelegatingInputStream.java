/*
 * Forwards reads, skips, mark and reset to the wrapped stream unchanged but turns close into a
 * no-op. Code given this wrapper can therefore close it while the underlying stream stays open.
 */
package unnamed;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class DelegatingInputStream extends FilterInputStream
{
    public DelegatingInputStream(InputStream in) {
        super(in);
    }

    @Override
    public final int read() throws IOException
    {
        return super.read();
    }

    @Override
    public final int available() throws IOException
    {
        return super.available();
    }

    /**
     * The wrapped stream is left open, so its owner must close it separately.
     */
    @Override
    public final void close()
    {
    }

    @Override
    public final synchronized void mark(int readlimit)
    {
        super.mark(readlimit);
    }

    @Override
    public final boolean markSupported()
    {
        return super.markSupported();
    }

    @Override
    public final int read(byte[] buf, int off, int len) throws IOException
    {
        return super.read(buf, off, len);
    }

    @Override
    public final int read(byte[] buf) throws IOException
    {
        return super.read(buf);
    }

    @Override
    public final synchronized void reset() throws IOException
    {
        super.reset();
    }

    @Override
    public final long skip(long n) throws IOException
    {
        return super.skip(n);
    }
}
