package com.blogspot.tornezo.commons.filters.gzip;

import com.blogspot.tornezo.commons.filters.util.message.Msg;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is a filter which compresses the output of servlets, jsp pages
 * whenever the HTTP client (browser) indicates it can handle GZip
 */
public class GZipFilter implements Filter {

    /** Logger */
    private static Log log = LogFactory.getLog(GZipFilter.class);

    /**
     * Initialization, get the filter configuration
     * @param config     Filter configuration
     */
    public void init(FilterConfig config) throws ServletException {
        if (log.isDebugEnabled()) log.debug(Msg.message("debug.gzip.filter.init"));
    }

    /**
     * Run the filter, compress output of servlets, according to the headers
     * @param req     Servlet request
     * @param res     Servlet response
     * @param chain   Filter chain
     */
    public void doFilter(ServletRequest req, ServletResponse res,
                         FilterChain chain)
            throws IOException, ServletException
    {
        // Only GZip requests of type HttpServlet
        if (!(req instanceof HttpServletRequest)) {
            // Non-HTTP requests pass through untouched and are never compressed.
            chain.doFilter(req, res);
            return;
        }

        // Both casts rely on an HTTP request always arriving with an HTTP response.
        HttpServletRequest request = (HttpServletRequest) req;
        HttpServletResponse response = (HttpServletResponse) res;

        // Decided per request from that request's own headers; nothing is kept between requests.
        if (isGZipSupported(request)) {
            if (log.isDebugEnabled()) log.debug(Msg.message("debug.gzip.filter.gzip.supported"));

            GZipResponseWrapper wrappedResponse =
                    new GZipResponseWrapper(response);

            // Output written by the chain goes into the wrapper; finishResponse below only runs if
            // the chain returns normally.
            chain.doFilter(req, wrappedResponse);

            // Finish (flush) GZip response
            wrappedResponse.finishResponse();

        } else {
            if (log.isDebugEnabled()) log.debug(Msg.message("debug.gzip.filter.gzip.unsupported"));

            chain.doFilter(req, res);
        }
    }

    /**
     * Check whether the client (browser) supports GZip compression
     * @param req     The servlet request
     * @return Boolean "true" if client supports GZip encoding
     */
    private boolean isGZipSupported(HttpServletRequest req) {
        String browserEncodings = req.getHeader("accept-encoding");
        // This is a plain, case-sensitive substring match. "x-gzip" and "gzip;q=0" count as
        // supported, but "GZIP" does not.
        boolean supported = (
                (browserEncodings != null) && (browserEncodings.indexOf("gzip") != -1));

        String userAgent = req.getHeader("user-agent");
        // A user agent starting with "httpunit" always gets uncompressed output, whatever its
        // accept-encoding header says.
        if (userAgent != null && userAgent.startsWith("httpunit")) {
            if (log.isDebugEnabled()) log.debug(Msg.message("debug.gzip.filter.httpunit.detected"));
            supported = false;
        }

        return supported;
    }

    /**
     * Clean up resources
     */
    public void destroy() {
        if (log.isDebugEnabled()) log.debug(Msg.message("debug.gzip.filter.destroy"));
    }
}
