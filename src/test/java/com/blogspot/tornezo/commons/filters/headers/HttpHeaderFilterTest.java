/*
 * Checks that HttpHeaderFilter takes header names and values from its init-params and sets them on
 * each response before passing the request on. Values in ${...} are evaluated, and the test
 * expects date results to become date headers. A malformed expression must raise ServletException
 * without reaching the chain.
 */
package com.blogspot.tornezo.commons.filters.headers;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.never;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;
import org.mockito.ArgumentCaptor;

/**
 * Tests of HttpHeaderFilter, called as the container calls it
 */
public class HttpHeaderFilterTest {

    /**
     * Create a filter whose init-params are the given headers
     * @param headers     Header names and expressions
     * @return Initialized filter
     */
    private HttpHeaderFilter filter(final Map<String, String> headers) throws ServletException {
        FilterConfig config = mock(FilterConfig.class);
        // thenAnswer builds a fresh Enumeration on each call, because one that has been read
        // through cannot be read again.
        when(config.getInitParameterNames()).thenAnswer(i -> Collections.enumeration(headers.keySet()));
        when(config.getInitParameter(anyString())).thenAnswer(i -> headers.get(i.<String>getArgument(0)));
        HttpHeaderFilter filter = new HttpHeaderFilter();
        filter.init(config);
        return filter;
    }

    /**
     * Text becomes a text header, a Date and a Long become date headers
     */
    @Test
    public void setsTextAndDateHeaders() throws Exception {
        // LinkedHashMap keeps insertion order, so the filter sees the init-params in this order.
        Map<String, String> headers = new LinkedHashMap<String, String>();
        headers.put("Cache-Control", "max-age=3600");
        // now.time is in milliseconds, so adding 3600000 gives a Long one hour ahead.
        headers.put("Expires", "${now.time + 3600000}");
        headers.put("Last-Modified", "${now}");
        HttpServletResponse response = mock(HttpServletResponse.class);
        FilterChain chain = mock(FilterChain.class);
        // now is read inside doFilter, so its value can only be bracketed; with before 1000 and
        // after 1005, Expires must fall in 3601000 to 3605000.
        long before = System.currentTimeMillis();

        filter(headers).doFilter(mock(HttpServletRequest.class), response, chain);

        long after = System.currentTimeMillis();
        // A value without ${...} is passed on unchanged as a text header.
        verify(response).setHeader("Cache-Control", "max-age=3600");
        ArgumentCaptor<Long> expires = ArgumentCaptor.forClass(Long.class);
        verify(response).setDateHeader(eq("Expires"), expires.capture());
        assertTrue(expires.getValue() >= before + 3600000 && expires.getValue() <= after + 3600000);
        ArgumentCaptor<Long> modified = ArgumentCaptor.forClass(Long.class);
        verify(response).setDateHeader(eq("Last-Modified"), modified.capture());
        assertTrue(modified.getValue() >= before && modified.getValue() <= after);
        // any() is used because the filter may pass wrapped request or response objects to the
        // chain.
        verify(chain).doFilter(any(ServletRequest.class), any(ServletResponse.class));
    }

    /**
     * A malformed expression fails the request before the chain runs
     */
    @Test
    public void malformedExpressionFailsRequest() throws Exception {
        FilterChain chain = mock(FilterChain.class);
        // The try covers both init and doFilter, so the test passes whichever of them throws.
        try {
            // The property name after the dot is missing.
            filter(Collections.singletonMap("X-Bad", "${now.}"))
                    .doFilter(mock(HttpServletRequest.class), mock(HttpServletResponse.class), chain);
            fail("ServletException expected");
        } catch (ServletException e) {
            verify(chain, never()).doFilter(any(ServletRequest.class), any(ServletResponse.class));
        }
    }
}
