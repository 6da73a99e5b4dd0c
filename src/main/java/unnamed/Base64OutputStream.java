package unnamed;

/**
 * A <code>Base64OutputStream</code> will write data to another <tt>java.io.OutputStream</tt>,
 * given in the constructor, and encode/decode to/from Base64 notation
 * on the fly.
 * <p/>
 * Option bit 1 selects encoding; otherwise incoming bytes are Base64 decoded. Option bit 8 tells the
 * encoder <b>NOT</b> to break lines after every 76 characters.
 * <p/>
 * While suspended, incoming bytes are passed through unchanged to the wrapped OutputStream.
 * You must close the stream to flush the output
 *
 */
public final class Base64OutputStream extends java.io.FilterOutputStream {

        private boolean encode;
        private int position;
        private byte[] buffer;
        private int bufferSize;
        private boolean breakLines;
        private int charsOnLine;
        /**
         * Holds one decoded group of at most 3 bytes.
         */
        private byte[] encodedBuffer;
        private boolean suspended;

        /** The Base64 characters and the padding sign; any other byte but white space is invalid. */
        static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=";

        private Base64OutputStream(java.io.OutputStream out)
        {
                this(out, 1);
        }

        public Base64OutputStream(java.io.OutputStream out, int options) {
                super(out);
                // Uses the same option bits as Base64InputStream.
                this.breakLines = (options & 8) != 8;
                this.encode = (options & 1) == 1;
                // Encoding collects 3 raw bytes per group; decoding collects 4 characters.
                this.bufferSize = encode ? 3 : 4;
                this.buffer = new byte[bufferSize];
                this.position = 0;
                this.charsOnLine = 0;
                this.suspended = false;
                this.encodedBuffer = new byte[4];
        } // end constructor

        /**
         * Writes the byte to the output stream after
         * converting to/from Base64 notation.
         * When encoding, bytes are buffered three
         * at a time before the output stream actually
         * gets a write() call.
         * When decoding, bytes are buffered four
         * at a time.
         */
        @Override
        public final void write(int theByte)
                throws java.io.IOException {
                // Encoding suspended?
                if (suspended) {
                        // Pass-through bytes are not counted toward line length.
                        this.out.write(theByte);
                        return;
                } // end if: supended

                if (encode) {
                        // Inefficient, but it works
                        buffer[position++] = (byte) theByte;
                        if (position >= bufferSize) // Enough to encode.
                        {
                                // Mid-stream groups are always full, so they are never padded.
                                this.out.write(java.util.Base64.getEncoder().encode(java.util.Arrays.copyOf(buffer, bufferSize)));

                                // Bookkeeping and line-breaking
                                charsOnLine += 4;
                                // 76 is 19 groups of 4, so every full line holds exactly 76
                                // characters before the newline.
                                if (breakLines && charsOnLine >= 76) {
                                        this.out.write(10);
                                        charsOnLine = 0;
                                }
                                position = 0;
                        }
                }
                else {

                        // Only the low 7 bits are looked up. A byte with the high bit set is
                        // accepted if those bits match an alphabet character.
                        if (ALPHABET.indexOf(theByte & 0x7f) >= 0) {
                                buffer[position++] = (byte) theByte;
                                if (position >= bufferSize)                  // Enough to output.
                                {
                                        // len is 1 to 3, depending on the padding in the group.
                                        int len = java.util.Base64.getDecoder().decode(buffer, encodedBuffer);
                                        out.write(encodedBuffer, 0, len);
                                        position = 0;
                                }                                          // end if: enough to output
                        } // end if: white space, equals sign, or bad stuff
                        else if (" \t\r\n".indexOf(theByte & 0x7f) < 0
                                ) {
                                throw new java.io.IOException("Invalid character in Base64 data.");
                        } // end else: not white space and not padding
                }
        } // end write


        /**
         * Calls {@link #write(int)} operation multiple times.
         */
        @Override
        public final void write(byte[] theBytes, int off, int len)
                throws java.io.IOException {
                // Encoding suspended?
                if (suspended) {
                        this.out.write(theBytes, off, len);
                        return;
                } // end if: supended

                // Bytes are written one at a time so grouping and line breaks stay the same as for
                // single writes.
                for (int i = 0; i < len; i++) {
                        write(theBytes[off + i]);
                } // end for: each byte written

        } // end write

        /**
         * This pads the buffer without closing the stream.
         */
        private void flushPending() throws java.io.IOException {
                // Special case: Flush any pending bytes
                if (position > 0) {
                        if (encode) {
                                // A trailing 1 or 2 bytes are padded to 4 characters. A leftover
                                // partial group in decode mode is an error instead.
                                this.out.write(java.util.Base64.getEncoder().encode(java.util.Arrays.copyOf(buffer, position)));
                                position = 0;
                        }
                        else
                                throw new java.io.IOException("Base64 input not properly padded.");

                }

        } // end flushPending

        /**
         * Flushes and closes (I think, in the superclass) the stream.
         */
        @Override
        public final void close() throws java.io.IOException {
                // 1. Ensure that pending characters are written
                flushPending();

                // 2. Actually close the stream
                // Base class both flushes and closes.
                super.close();

                // After close, buffer and out are null, so further writes throw
                // NullPointerException.
                buffer = null;
                out = null;
        } // end close

        /**
         * Suspends encoding of the stream.
         * May be helpful if you need to embed a piece of
         * base64-encoded data in a stream.
         */
        private void suspend() throws java.io.IOException {
                // The pending group is written first so raw bytes never land inside an encoded
                // group.
                flushPending();
                this.suspended = true;
        } // end suspend

        /**
         * Resumes encoding of the stream.
         * May be helpful if you need to embed a piece of
         * base64-encoded data in a stream.
         */
        private void resume() {
                this.suspended = false;
        } // end resume


}
