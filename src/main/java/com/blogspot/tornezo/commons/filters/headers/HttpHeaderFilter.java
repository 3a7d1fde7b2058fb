/*
 * Sets HTTP response headers from the filter's init parameters, then passes the request down the
 * chain. Each parameter name becomes a header name, and its value is evaluated as a JSP EL
 * expression whose only known variable is "now". init must run before doFilter because doFilter
 * reads the stored configuration. The type of the evaluated value picks the setter used on the
 * response.
 */
package com.blogspot.tornezo.commons.filters.headers;

import com.blogspot.tornezo.commons.filters.util.message.Msg;

import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.jsp.el.ELException;
import javax.servlet.jsp.el.ExpressionEvaluator;
import javax.servlet.jsp.el.VariableResolver;

import org.apache.commons.el.ExpressionEvaluatorImpl;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is a filter which sets HTTP headers
 */
public class HttpHeaderFilter implements Filter {

    /**
     * Logger
     */
    private final Log log = LogFactory.getLog(HttpHeaderFilter.class);

    /**
     * Expression evaluator
     */
    private final ExpressionEvaluator exprEvaluator = new ExpressionEvaluatorImpl();

    /**
     * Variables resolver
     */
    private final VariableResolver variableResolver = new VariableResolverImpl();

    /**
     * Filter configuration
     */
    private FilterConfig config;

    /**
     * Initialization, get the filter configuration
     *
     * @param config Filter configuration
     */
    public void init(FilterConfig config) throws ServletException {
        if (log.isDebugEnabled()) log.debug(Msg.message("debug.http_header.filter.init"));
        this.config = config;
    }

    /**
     * Run the filter, setting HTTP headers
     *
     * @param req   Servlet request
     * @param res   Servlet response
     * @param chain Filter chain
     */
    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain)
            throws IOException, ServletException {
        if (!(req instanceof HttpServletRequest)) {
            // Only set headers for requests of type HttpServlet
            chain.doFilter(req, res);
            return;
        }

        HttpServletResponse response = (HttpServletResponse) res;

        // Set headers
        Enumeration headerNames = config.getInitParameterNames();
        // Headers are set before the chain runs, so they are on the response before any downstream
        // output can commit it.
        while (headerNames.hasMoreElements()) {
            String headerName = (String) headerNames.nextElement();
            String headerExpression = config.getInitParameter(headerName);

            Object headerValue;

            try {
                // For example, "${now}" resolves through VariableResolverImpl to a new Date, which
                // then goes out as a date header.
                headerValue = exprEvaluator.evaluate(headerExpression, Object.class, variableResolver, null);
            } catch (ELException e) {
                // The failing expression is logged, and the request is aborted with a
                // ServletException, so the chain is never invoked.
                if (log.isErrorEnabled())
                    log.error(Msg.message("error.http_header.filter.execute", headerExpression), e);
                throw new ServletException(e);
            }

            if (headerValue instanceof String) {
                response.setHeader(headerName, (String) headerValue);

            } else if (headerValue instanceof Integer) {
                response.setIntHeader(headerName, (Integer) headerValue);

            } else if (headerValue instanceof Date) {
                response.setDateHeader(headerName, ((Date) headerValue).getTime());

            } else if (headerValue instanceof Long) {
                // A Long is read as milliseconds since the epoch and written as a date header, not
                // as a plain number.
                response.setDateHeader(headerName, (Long) headerValue);

            } else {
                // Any other result type, such as a Boolean or Double, is written as its toString
                // text.
                response.setHeader(headerName, headerValue.toString());
            }

        }

        // The chain runs only after every configured header has been applied.
        chain.doFilter(req, res);
    }

    /**
     * Clean up resources
     */
    public void destroy() {
        if (log.isDebugEnabled()) log.debug(Msg.message("debug.http_header.filter.destroy"));
        // Dropping the configuration means doFilter depends on init being called again before
        // further use.
        config = null;
    }
}
