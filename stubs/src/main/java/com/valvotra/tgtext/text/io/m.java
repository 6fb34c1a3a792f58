/*
 * Stand-in for the maker's PDF library: makes sources; here one that reads only given (offset, length) pairs
 * of another source, one after the other (a signature's byte ranges).
 */
package com.valvotra.tgtext.text.io;

import java.io.IOException;

public class m {

    /** A source made of the ranges (offset, length, offset, length, ...) of the given source. */
    public RandomAccessSource a(RandomAccessSource source, long[] ranges) {
        return new RandomAccessSource() {
            @Override
            public int get(long position, byte[] bytes, int off, int len) throws IOException {
                long start = 0;
                for (int i = 0; i + 1 < ranges.length; i += 2) {
                    long length = ranges[i + 1];
                    if (position < start + length) {
                        long n = Math.min(len, start + length - position);
                        return source.get(ranges[i] + position - start, bytes, off, (int) n);
                    }
                    start += length;
                }
                return -1;
            }

            @Override
            public long length() {
                long total = 0;
                for (int i = 1; i < ranges.length; i += 2) {
                    total += ranges[i];
                }
                return total;
            }

            @Override
            public void close() throws IOException {
                source.close();
            }
        };
    }
}
