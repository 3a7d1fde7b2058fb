package com.blogspot.tornezo.commons.filters.log;

import com.blogspot.tornezo.commons.filters.util.message.Msg;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is a filter which logs request URIs
 */
public class LogFilter implements Filter {

    /** Logger */
    private static Log log = LogFactory.getLog(LogFilter.class);

    /**
     * Initialization, get the filter configuration
     * @param config     Filter configuration
     */
    public void init(FilterConfig config) throws ServletException {
        if (log.isDebugEnabled()) log.debug(Msg.message("debug.log.filter.init"));
    }

    /**
     * Run the filter, log request URI if INFO logging enabled
     * @param req     Servlet request
     * @param res     Servlet response
     * @param chain   Filter chain
     */
    public void doFilter(ServletRequest req, ServletResponse res,
                         FilterChain chain)
            throws IOException, ServletException
    {

        // Only log requests of type HttpServletRequest
        if (!(req instanceof HttpServletRequest)) {
            chain.doFilter(req, res);
            return;
        }

        // The URL is only built when INFO is enabled, so requests cost nothing extra otherwise.
        if (log.isInfoEnabled()) {
            HttpServletRequest request = (HttpServletRequest) req;
            StringBuffer buffer = new StringBuffer();
            // The request URL excludes the query string, so the query is appended after a "?",
            // giving "/app/page?a=1".
            buffer.append(request.getRequestURL());
            if (request.getQueryString() != null ) {
                buffer.append("?").append(request.getQueryString());
            }
            // The method and the URL fill parameters {0} and {1} of the message, in that order.
            log.info(Msg.message("info.log.filter.uri", request.getMethod(), buffer.toString()));
        }

        // The request is logged before the chain runs, so it appears even if the chain then fails.
        chain.doFilter(req, res);
    }

    /**
     * Clean up resources
     */
    public void destroy() {
        if (log.isDebugEnabled()) log.debug(Msg.message("debug.log.filter.destroy"));
    }
}
