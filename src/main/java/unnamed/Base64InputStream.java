package unnamed;

/**
 * A <code>Base64InputStream</code> will read data from another <tt>InputStream</tt>,
 * given in the constructor, and encode/decode to/from Base64 notation
 * on the fly.
 */
public final class Base64InputStream extends java.io.FilterInputStream {

        private boolean encode;
        private int position;
        private byte[] buffer;
        private int bufferSize;
        private int decodedCount; 
        private boolean breakLines;
        private int charsOnLine;

        private Base64InputStream(java.io.InputStream in)
        {
                this(in, 0);
        }

        /**
         * Constructs a <tt>Base64InputStream</tt> in decode or encode mode.
         */
        public Base64InputStream(java.io.InputStream in, int options) {
                super(in);
                // Option bit 8 turns line breaking off and bit 1 selects encoding. Line breaks are
                // only ever emitted when encoding.
                this.breakLines = (options & 8) != 8;
                this.encode = (options & 1) == 1;
                // Encoding turns each 3 input bytes into 4 output characters. Decoding turns each
                // 4 characters into at most 3 bytes. The buffer holds one output group.
                this.bufferSize = encode ? 4 : 3;
                this.buffer = new byte[bufferSize];
                // A position of -1 means the buffer is empty, so the next read must refill it.
                this.position = -1;
                this.charsOnLine = 0;
        }

        /**
         * Reads enough of the input stream to convert
         * to/from Base64 and returns the next byte.
         */
        @Override
        public final int read() throws java.io.IOException {
                // Do we need to get data?
                if (position < 0) {
                        if (encode) {
                                byte[] bytes_in = new byte[3];
                                int num_bytes = 0;
                                // An IOException after the first byte of a group only shortens the
                                // group. On the first byte it propagates.
                                for (int i = 0; i < 3; i++) {
                                        try {
                                                int b = in.read();

                                                //  If end of stream, b is -1.
                                                if (b >= 0) {
                                                        bytes_in[i] = (byte) b;
                                                        num_bytes++;
                                                } // end if: not end of file
                                        } // end try: read
                                        catch (java.io.IOException e) {
                                                // Only a problem if we got no data at all.
                                                if (i == 0)
                                                        throw e;
                                        } // end catch

                                } // end for: each needed input byte

                                if (num_bytes > 0) {
                                        // The encoder pads a short group, so 1 or 2 input bytes
                                        // still give 4 characters, ending in '=' signs.
                                        System.arraycopy(java.util.Base64.getEncoder().encode(java.util.Arrays.copyOf(bytes_in, num_bytes)), 0, buffer, 0, 4);
                                        position = 0;
                                        decodedCount = 4;
                                }
                                else
                                        return -1;    // <-- Must be end of stream, since padding is taken care of by the encoder.

                        } else {
                                byte[] b4 = new byte[4];
                                int i = 0;
                                for (i = 0; i < 4; i++) {
                                        int b = 0;
                                        // Bytes outside the alphabet (checked on their low 7
                                        // bits), such as line breaks, are skipped between
                                        // characters.
                                        do {
                                                b = in.read();
                                        }
                                        while (b >= 0 && Base64OutputStream.ALPHABET.indexOf(b & 0x7f) < 0);

                                        if (b < 0)
                                                break;  // Reads a -1 if end of stream.

                                        b4[i] = (byte) b;
                                } // end for: each byte read

                                // Only a full group of 4 is decoded. End of stream on its first
                                // character is a normal end; anywhere later it is a padding error.
                                if (i == 4) {
                                        // The decoded length is 1 to 3, depending on how many '='
                                        // signs pad the group.
                                        decodedCount = java.util.Base64.getDecoder().decode(b4, buffer);
                                        position = 0;
                                }
                                else if (i == 0)
                                        return -1;
                                else
                                        // Must have broken out from above.
                                        throw new java.io.IOException("Improperly padded Base64 input.");
                        } // end else: decode
                } // end if: position < 0

                // Got data?
                if (position >= 0) {
                        // End of relevant data?
                        if (position >= decodedCount)
                                return -1;

                        // The newline is returned in place of the next character, which is not
                        // consumed and follows on the next call.
                        if (encode && breakLines && charsOnLine >= 76) {
                                charsOnLine = 0;
                                return '\n';
                        } else {
                                // charsOnLine also counts in decode mode, but only encoding uses
                                // it.
                                charsOnLine++;
                                int b = buffer[position++];
                                // Once the whole buffer has been handed out, -1 forces a refill on
                                // the next call.
                                if (position >= bufferSize)
                                        position = -1;
                                return b & 0xFF; // This is how you "cast" a byte that's intended to be unsigned.
                        }
                }
                else {
                        // Else error
                        throw new java.io.IOException("Error in Base64 code reading stream.");
                } // end else
        } // end read

        /**
         * Calls {@link #read()} repeatedly until the end of stream
         * is reached or len bytes are read.
         */
        @Override
        public final int read(byte[] dest, int off, int len)
                throws java.io.IOException {
                int i;
                // Returns -1 only if nothing was read. Otherwise it returns the count, which falls
                // short of len at end of stream.
                for (i = 0; i < len; i++) {
                        int b = read();

                        if (b >= 0)
                                dest[off + i] = (byte) b;
                        else if (i == 0)
                                return -1;
                        else
                                break;  // Out of 'for' loop
                } // end for: each byte read
                return i;
        } // end read

}
