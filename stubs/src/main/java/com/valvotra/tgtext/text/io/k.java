/*
 * Stand-in for the maker's PDF library: an InputStream over a source, read from its start.
 */
package com.valvotra.tgtext.text.io;

import java.io.IOException;
import java.io.InputStream;

public class k extends InputStream {

    private final RandomAccessSource source;
    private long position;

    public k(RandomAccessSource source) {
        this.source = source;
    }

    @Override
    public int read() throws IOException {
        byte[] one = new byte[1];
        return read(one, 0, 1) == -1 ? -1 : one[0] & 0xff;
    }

    @Override
    public int read(byte[] bytes, int off, int len) throws IOException {
        if (len == 0) {
            return 0;
        }
        int n = source.get(position, bytes, off, len);
        if (n > 0) {
            position += n;
        }
        return n <= 0 ? -1 : n;
    }

    @Override
    public void close() throws IOException {
        source.close();
    }
}
