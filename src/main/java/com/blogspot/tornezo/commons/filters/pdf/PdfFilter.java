package com.blogspot.tornezo.commons.filters.pdf;

import com.blogspot.tornezo.commons.filters.util.message.Msg;
import com.blogspot.tornezo.commons.filters.util.mime.MimeType;
import com.blogspot.tornezo.commons.filters.xslt.CharResponseWrapper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.avalon.framework.logger.ConsoleLogger;
import org.apache.avalon.framework.logger.Logger;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.fop.apps.Driver;
import org.apache.fop.messaging.MessageHandler;

/**
 * Simple PDF filter which transforms the XML output of the filter chain
 * into a PDF document.<br>
 * NOTES:
 * If no XSL file of requested name is found, the PDF transformer uses the
 * default XSL ("default.xsl" unless configured otherwise)
 */
public class PdfFilter implements Filter {

    /** Default XSL paramater name */
    private static final String DEFAULT_XSL_PARAM = "defaultXsl";

    /** XSL request parameter name */
    private static final String XSL_REQUEST_PARAM = "xsl";

    /** Logger */
    private static Log log = LogFactory.getLog(PdfFilter.class);

    /** Filter configuration */
    protected FilterConfig config = null;

    /** Installation directory */
    protected String installedPath = null;

    /** Default XSL */
    protected String defaultXsl = "default.xsl";

    /** Factory for XSL transformers */
    protected TransformerFactory transformerFactory = null;

    /**
     * Initialization, get Filter configuration
     * @param config     Watched Filter configuration
     */
    public void init(FilterConfig config) throws ServletException {
        if (log.isDebugEnabled()) log.debug(Msg.message("debug.pdf.filter.init"));

        this.config = config;
        // Stylesheet names are appended to this path directly, with no separator added in between.
        this.installedPath = config.getServletContext().getRealPath("/");

        // Get default XSL if difference from default
        String defaultXslFile = config.getInitParameter(DEFAULT_XSL_PARAM);
        if (defaultXslFile != null) {
            // Only replaced when the init parameter is present. The value is relative to the
            // installed path.
            this.defaultXsl = defaultXslFile;
        }

        // Create transformer factory
        transformerFactory = TransformerFactory.newInstance();
    }

    /**
     * Swallow the content from a servlet and apply the
     * transformation
     * @param req     Servlet request
     * @param res     Servlet response
     * @param chain   Filter chanin
     */
    public void doFilter(ServletRequest req, ServletResponse res,
                         FilterChain chain) throws IOException, ServletException {

        // Get XSL file if given through the request
        File styleFile = null;
        // The request parameter is a file name relative to the installed path.
        String styleSheet = req.getParameter(XSL_REQUEST_PARAM);
        if (styleSheet == null) {
            styleFile = new File(installedPath + defaultXsl);
        } else {
            styleFile = new File(installedPath + styleSheet);
            // A requested stylesheet that is missing or resolves outside the installed path
            // silently falls back to the default, without an error.
            if (!styleFile.exists() || !isInInstalledPath(styleFile)) {
                styleFile = new File(installedPath + defaultXsl);
            }
        }

        // Get stylesheet file as Source
        Source styleSource = new StreamSource(styleFile);

        // Wrap the response to capture the output from the servlet/jsp
        CharResponseWrapper wrapper = new CharResponseWrapper((HttpServletResponse) res);

        // Keep the filter chain going and allow the response to
        // be swallowed
        chain.doFilter (req, wrapper);

        // Get the XML from the response wrapper
        StringReader sr = new StringReader (wrapper.toString());
        // The text captured from the chain is the XML input of the transformation.
        Source xmlSource = new StreamSource(sr);

        // Create a new FOP driver with a console logger
        Driver driver = new Driver();
        Logger logger = new ConsoleLogger(ConsoleLogger.LEVEL_INFO);
        // This sets a static logger shared by all FOP use, and it is replaced on each request.
        MessageHandler.setScreenLogger(logger);
        driver.setLogger(logger);
        driver.setRenderer(Driver.RENDER_PDF);

        // Create a ByteArrayOutputStream to store the PDF stream in
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        driver.setOutputStream(stream);

        // Transform XML to PDF
        try {
            if (log.isDebugEnabled()) log.debug(Msg.message("debug.pdf.filter.execute"));

            Transformer transformer;
            // One factory serves all concurrent requests, and JAXP does not require factories to
            // be thread-safe. Each request gets its own Transformer.
            synchronized (transformerFactory) {
                transformer = transformerFactory.newTransformer(styleSource);
            }
            Result result = new SAXResult(driver.getContentHandler());
            transformer.transform(xmlSource, result);

            // Now write the stream to the browser as a PDF
            res.setContentType(MimeType.APPLICATION_PDF.getType());
            // The whole PDF is buffered in memory first, so its exact length can be sent before
            // any byte.
            res.setContentLength(stream.size());
            OutputStream out = res.getOutputStream();
            out.write(stream.toByteArray());

            // Clean up
            out.flush();
            out.close();
        } catch (Exception e) {
            if (log.isErrorEnabled()) log.error(Msg.message("error.pdf.filter.execute"), e);
            // Any failure, including a missing stylesheet or chain output that is not XML, becomes
            // a ServletException.
            throw new ServletException(e);
        }
    }

    /**
     * Check whether a file lies within the installation directory
     * @param file    File to check
     * @return "true" if the file is located below the installation directory
     */
    private boolean isInInstalledPath(File file) throws IOException {
        // Canonical paths resolve ".." and links. The trailing separator keeps a sibling such as
        // "/app2/x.xsl" from matching a base of "/app".
        String base = new File(installedPath + ".").getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * Clean up resources
     */
    public void destroy() {
        if (log.isDebugEnabled()) log.debug(Msg.message("debug.pdf.filter.destroy"));
        config = null;
        installedPath = null;
        defaultXsl = null;
        transformerFactory = null;
    }
}
