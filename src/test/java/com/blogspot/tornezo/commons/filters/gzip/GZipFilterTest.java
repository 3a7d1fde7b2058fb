/*
 * Runs GZipFilter through mocked request, response and config objects, and reads back what reached
 * the response's output stream to check that it is a gzip stream of the page. compress drives the
 * filter for a client that accepts gzip, catches the compressed bytes in memory, checks the
 * headers, then gunzips them. The writer test and the stream test each pass a chain lambda to it,
 * and a third test checks that the response is left untouched when gzip does not apply.
 */
package com.blogspot.tornezo.commons.filters.gzip;

import static org.junit.Assert.assertEquals;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.anyLong;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

/**
 * Tests of GZipFilter with GZipResponseWrapper, called as the container calls them
 */
public class GZipFilterTest {

    /**
     * Run the filter for a client that accepts gzip
     * @param chain     Chain writing the page
     * @return The body, gunzipped
     */
    private String compress(FilterChain chain) throws Exception {
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
        HttpServletRequest request = mock(HttpServletRequest.class);
        // gzip is listed second, so the filter is expected to find it anywhere in the header, not
        // only at its start.
        when(request.getHeader("accept-encoding")).thenReturn("deflate, gzip");
        HttpServletResponse response = mock(HttpServletResponse.class);
        // GZipResponseWrapper.getWriter builds its OutputStreamWriter from getCharacterEncoding,
        // and the result is decoded with the same charset at the end.
        when(response.getCharacterEncoding()).thenReturn("UTF-8");
        // Only write(int) is overridden, so the inherited array writes reach body one byte at a
        // time.
        when(response.getOutputStream()).thenReturn(new ServletOutputStream() {
            public void write(int b) {
                body.write(b);
            }

            public boolean isReady() {
                return true;
            }

            public void setWriteListener(WriteListener listener) {
            }
        });

        GZipFilter filter = new GZipFilter();
        filter.init(mock(FilterConfig.class));
        filter.doFilter(request, response, chain);

        // The wrapper ignores both content-length setters, so the lengths the chains set must
        // never reach the real response.
        verify(response).setHeader("Content-Encoding", "gzip");
        verify(response, never()).setContentLength(anyInt());
        verify(response, never()).setContentLengthLong(anyLong());
        // GZIPInputStream fails on a body without a valid gzip header or trailer, so this also
        // checks that the stream was finished.
        InputStream in = new GZIPInputStream(new ByteArrayInputStream(body.toByteArray()));
        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        for (int b = in.read(); b != -1; b = in.read()) {
            plain.write(b);
        }
        return plain.toString("UTF-8");
    }

    /**
     * What a jsp writes through the writer is compressed
     */
    @Test
    public void compressesWriter() throws Exception {
        assertEquals("<p>caf\u00e9</p>", compress((req, res) -> {
            // 11 is the character count, but é takes 2 bytes in UTF-8, so the uncompressed body is
            // 12 bytes.
            res.setContentLength(11);
            res.getWriter().write("<p>caf\u00e9</p>");
        }));
    }

    /**
     * What a servlet writes through the stream is compressed
     */
    @Test
    public void compressesStream() throws Exception {
        assertEquals("%PDF-1.3", compress((req, res) -> {
            res.setContentLengthLong(8);
            res.getOutputStream().write("%PDF-1.3".getBytes("UTF-8"));
            // Closing the wrapper's stream finishes the gzip stream, so this checks that the body
            // still decodes when the servlet closes it itself.
            res.getOutputStream().close();
        }));
    }

    /**
     * Without gzip in Accept-Encoding, or for httpunit, the response is passed on as it is
     */
    @Test
    public void leavesResponseOtherwise() throws Exception {
        GZipFilter filter = new GZipFilter();
        filter.init(mock(FilterConfig.class));
        // The first case sends no Accept-Encoding at all; the second accepts gzip but names
        // httpunit as its user agent.
        String[][] headers = {{null, null}, {"gzip", "httpunit/1.7"}};
        for (String[] header : headers) {
            HttpServletRequest request = mock(HttpServletRequest.class);
            when(request.getHeader("accept-encoding")).thenReturn(header[0]);
            when(request.getHeader("user-agent")).thenReturn(header[1]);
            HttpServletResponse response = mock(HttpServletResponse.class);
            FilterChain chain = mock(FilterChain.class);

            filter.doFilter(request, response, chain);

            verify(chain).doFilter(request, response);
            verify(response, never()).setHeader(anyString(), anyString());
        }
    }
}
