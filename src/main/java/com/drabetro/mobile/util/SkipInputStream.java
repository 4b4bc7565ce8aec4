package com.drabetro.mobile.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Keeps skipping until n bytes are gone or the stream ends, because the wrapped stream's skip may
 * skip fewer bytes than asked.
 */
public class SkipInputStream extends FilterInputStream {

    public SkipInputStream(InputStream in) {
        super(in);
    }

    @Override
    public long skip(long n) throws IOException {
        // Returns n unless the stream ends first; n of zero or less returns 0.
        long m = 0L;
        while (m < n) {
            long _m = in.skip(n - m);
            // A zero return does not by itself mean end of stream, so one read() is used to tell
            // the two apart.
            if (_m == 0L) {
                if (read() < 0) {
                    // We skipped some bytes & are at EOF
                    return m;
                }
                // one byte was consumed by read()
                _m = 1L;
            }
            m += _m;
        }
        return m;
    }
}
