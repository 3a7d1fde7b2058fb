/*
 * Attaches a handler to the LogFilter logger and checks that one request yields exactly one
 * message holding its method, URL and query, and that the request still goes down the chain.
 */
package com.blogspot.tornezo.commons.filters.log;

import static org.junit.Assert.assertEquals;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

/**
 * Tests of LogFilter, called as the container calls it
 */
public class LogFilterTest {

    /**
     * Each request is logged at INFO with its method, URL and query, then passed on
     */
    @Test
    public void logsMethodUrlAndQuery() throws Exception {
        final List<String> messages = new ArrayList<String>();
        Logger logger = Logger.getLogger(LogFilter.class.getName());
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                // getMessage returns the text before any parameters are filled in, so the
                // assertion holds only if the filter logs the message already built.
                messages.add(record.getMessage());
            }

            public void flush() {
            }

            public void close() {
            }
        };
        logger.addHandler(handler);

        HttpServletRequest request = mock(HttpServletRequest.class);
        when(request.getMethod()).thenReturn("GET");
        when(request.getRequestURL()).thenReturn(new StringBuffer("http://localhost/app/report.jsp"));
        when(request.getQueryString()).thenReturn("title=Q");
        HttpServletResponse response = mock(HttpServletResponse.class);
        FilterChain chain = mock(FilterChain.class);

        LogFilter filter = new LogFilter();
        try {
            filter.init(mock(FilterConfig.class));
            filter.doFilter(request, response, chain);
        } finally {
            // The logger is shared across the JVM, so the handler is removed even when the filter
            // throws.
            logger.removeHandler(handler);
        }

        assertEquals(1, messages.size());
        // The URL and the query string are joined with a question mark.
        assertEquals("Request GET http://localhost/app/report.jsp?title=Q", messages.get(0));
        verify(chain).doFilter(request, response);
    }
}
