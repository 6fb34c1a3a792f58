/*
 * Stand-in for the maker's PDF library: a source of bytes read at given positions (the type that fk.b(),
 * io.m and io.k pass around).
 */
package com.valvotra.tgtext.text.io;

import java.io.IOException;

public interface RandomAccessSource {

    /** Reads up to len bytes at position into bytes[off..]; the count read, or -1 at the end. */
    int get(long position, byte[] bytes, int off, int len) throws IOException;

    /** The length in bytes. */
    long length() throws IOException;

    void close() throws IOException;
}
