/*
 * Wraps the stream given to writeTo so that each write adds to a running byte count, which goes to
 * the listener. Without a listener, the stream is used unwrapped.
 */
package com.valdedex.masjidku.parser;

import org.apache.http.entity.mime.MultipartEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Multipart request body that reports the bytes written so far to a ProgressListener, when one
 * is given.
 */
public class CustomMultiPartEntity extends MultipartEntity {

    private final ProgressListener listener;

    public CustomMultiPartEntity(ProgressListener listener) {
        super();
        this.listener = listener;
    }

    @Override
    public void writeTo(OutputStream outstream) throws IOException {
        super.writeTo(listener == null ? outstream : new CountingOutputStream(outstream, listener));
    }

    private static class CountingOutputStream extends FilterOutputStream {

        private final ProgressListener listener;
        /**
         * Running total for one wrapper; each writeTo makes a new wrapper, so a repeated write
         * counts again from zero.
         */
        private long transferred = 0;

        CountingOutputStream(OutputStream out, ProgressListener listener) {
            super(out);
            this.listener = listener;
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            // Overridden because FilterOutputStream's block write goes byte by byte, which would
            // call the listener once per byte.
            out.write(b, off, len);
            transferred += len;
            listener.transferred(transferred);
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            transferred++;
            listener.transferred(transferred);
        }
    }
}
