/*
 * Stand-in for the maker's PDF library: random access over the bytes of an open PDF's file, on its own copy
 * of OpenPDF's file access (so it does not disturb the reader).
 */
package com.valvotra.tgtext.text.pdf;

import com.lowagie.text.pdf.RandomAccessFileOrArray;
import com.valvotra.tgtext.text.io.RandomAccessSource;

import java.io.IOException;

public class fk {

    private final RandomAccessFileOrArray file;

    public fk(ek reader) {
        file = reader.core.getSafeFile();
    }

    /** The file as a source of bytes. */
    public RandomAccessSource b() {
        return new RandomAccessSource() {
            @Override
            public int get(long position, byte[] bytes, int off, int len) throws IOException {
                if (position >= file.length()) {
                    return -1;
                }
                file.seek(position);
                return file.read(bytes, off, len);
            }

            @Override
            public long length() throws IOException {
                return file.length();
            }

            @Override
            public void close() throws IOException {
                file.close();
            }
        };
    }

    /** Moves to a position. */
    public void b(long position) throws IOException {
        file.seek(position);
    }

    /** Reads into bytes: the count read, or -1 at the end. */
    public int a(byte[] bytes) throws IOException {
        if (!file.isOpen()) {
            file.reOpen();
        }
        return file.read(bytes, 0, bytes.length);
    }

    /** Closes the file. */
    public void f() throws IOException {
        file.close();
    }
}
