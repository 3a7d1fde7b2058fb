package com.blogspot.tornezo.commons.filters.gzip;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.zip.GZIPOutputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * This is a response wrapper which compresses all that servlets and jsp
 * pages write, through the output stream or the writer, with GZip
 */
public class GZipResponseWrapper extends HttpServletResponseWrapper {

    /** GZip stream over the response's output stream, created on the first write access */
    private GZIPOutputStream gzipStream = null;

    /** Output stream handed to servlets */
    private ServletOutputStream outputStream = null;

    /** Writer handed to servlets and jsp pages */
    private PrintWriter writer = null;

    /**
     * Wrap a response
     * @param response     The response to compress
     */
    public GZipResponseWrapper(HttpServletResponse response) {
        super(response);
    }

    /**
     * Get the GZip stream, marking the response as GZip encoded when it is created
     * @return GZip stream over the response's output stream
     */
    private GZIPOutputStream getGZipStream() throws IOException {
        if (gzipStream == null) {
            // The header is set before the GZip stream is created because GZIPOutputStream writes
            // its header bytes to the response in its constructor, and a header set after the
            // response is committed is ignored.
            setHeader("Content-Encoding", "gzip");
            gzipStream = new GZIPOutputStream(getResponse().getOutputStream());
        }
        return gzipStream;
    }

    /**
     * Get an output stream that compresses what is written to it
     * @return Servlet output stream
     */
    public ServletOutputStream getOutputStream() throws IOException {
        if (outputStream == null) {
            // The stream and the writer both write into the one GZip stream, so Content-Encoding
            // is set once whichever is asked for first.
            final GZIPOutputStream gzip = getGZipStream();
            // Writes through the GZip stream; close finishes it
            outputStream = new ServletOutputStream() {
                public void write(int b) throws IOException {
                    gzip.write(b);
                }

                public void write(byte[] b, int off, int len) throws IOException {
                    gzip.write(b, off, len);
                }

                public void flush() throws IOException {
                    gzip.flush();
                }

                public void close() throws IOException {
                    // Finish writes the GZip trailer but leaves the response's own stream open. A
                    // later finish from finishResponse writes nothing more.
                    gzip.finish();
                }

                public boolean isReady() {
                    return true;
                }

                public void setWriteListener(WriteListener listener) {
                    throw new UnsupportedOperationException();
                }
            };
        }
        return outputStream;
    }

    /**
     * Get a writer that compresses what is written to it, in the response's character encoding
     * @return Print writer
     */
    public PrintWriter getWriter() throws IOException {
        if (writer == null) {
            // The character encoding is read once, here, so a later change to the response's
            // encoding does not affect this writer.
            writer = new PrintWriter(new OutputStreamWriter(getGZipStream(), getCharacterEncoding()));
        }
        return writer;
    }

    /**
     * Ignore the content length, it counts uncompressed bytes
     * @param len     Uncompressed content length
     */
    public void setContentLength(int len) {
    }

    /**
     * Ignore the content length, it counts uncompressed bytes
     * @param len     Uncompressed content length
     */
    public void setContentLengthLong(long len) {
    }

    /**
     * Finish the response: flush the writer and finish the GZip stream
     */
    public void finishResponse() throws IOException {
        // The writer is flushed first so that its pending characters reach the GZip stream before
        // the trailer. Writing after finish would fail.
        if (writer != null) writer.flush();
        // Null when nothing was written, so an empty response gets no Content-Encoding and no GZip
        // bytes.
        if (gzipStream != null) gzipStream.finish();
    }
}
