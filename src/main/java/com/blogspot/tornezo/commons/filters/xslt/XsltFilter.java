package com.blogspot.tornezo.commons.filters.xslt;

import com.blogspot.tornezo.commons.filters.util.message.Msg;
import com.blogspot.tornezo.commons.filters.util.mime.MimeType;

import java.io.CharArrayWriter;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringReader;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletResponse;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * This correlated class represent a simple XSLT Transformer Filter.
 * </p>
 * 
 * This filter implements the standard javax.servlet.Filter interface to perform a put out
 * content transformation, managing also a charArray writer to adapt the Servlet/Jsp results to the
 * client. Result transformation declining as following:
 * <ul>
 * <li><b>doFilter(ServletRequest req, ServletResponse res, FilterChain chain)</b></li>
 * <p>
 * <ul>
 * <li>Execute the doFilter method of chain, with insert xml data result into a char array
 * (CharArrayWriter)
 * <li>Redirect the xml content to the correspond transformer
 * <li>Load or redirect the stylesheet
 * <li>transform the xml stream and put out the stylesheet result
 * </ul>
 * <p>
 * Into init-param to web.xml you can specify the default stylesheet
 * (relative to the web application path).
 * 
 * <pre>
 * 
 *     &lt;init-param&gt;
 *         &lt;param-name&gt;defaultXsl&lt;/param-name&gt;
 *         &lt;param-value&gt;default.xsl&lt;/param-value&gt;
 *     &lt;/init-param&gt;
 *     
 * </pre>
 */
public class XsltFilter implements Filter {
	// Log Object
	private static Log		log				= LogFactory.getLog(XsltFilter.class);
	
	// Constants
	/** Request parameter identifying the xslt name */
	private static final String	XSL_REQUEST_PARAM = "xsl";

	/** Init parameter identifying the file xslt name for default transformation */
	private static final String	DEFAULT_XSL_PARAM = "defaultXsl";
	
	// Initializated servlet config;
	protected FilterConfig		config			= null;

	// Default Installed path
	protected String			installedPath	= null;

	// XSLT Default parameter
	protected String			defaultXsl		= "default.xsl";

	// Transformer factory
	protected TransformerFactory transformerFactory = null;

	/**
	 * Called by the web container to indicate to a filter that it is being placed into service.
	 * 
	 * @param config webContainer configuration Object
	 * @throws ServletException if the filter cannot be initialized.
	 */
	public void init(FilterConfig config) throws ServletException {
		if (log.isDebugEnabled()) {
			log.debug(Msg.message("debug.xslt.filter.init"));
		}

		this.config = config;
		// Stylesheet names are appended to this path by plain string concatenation.
		this.installedPath = config.getServletContext().getRealPath("/");

		String defaultXslFile = config.getInitParameter(DEFAULT_XSL_PARAM);
		if (defaultXslFile != null) {
			this.defaultXsl = defaultXslFile;
		}
		// One factory per filter instance, shared by all requests.
		this.transformerFactory = TransformerFactory.newInstance();
	}

	/**
	 * The doFilter method that prepares XSLT transformation, see class javadoc for more details.
	 */
	public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {

		File styleFile = null;
		String styleSheet = req.getParameter(XSL_REQUEST_PARAM);

		// The default stylesheet is used without an existence check; a missing file surfaces as a
		// transformation failure.
		if (styleSheet == null) {
			styleFile = new File(this.installedPath + this.defaultXsl);
		} else {
			styleFile = new File(this.installedPath + styleSheet);
			// A requested name that does not exist or resolves outside the application root, such
			// as "../x.xsl", falls back to the default stylesheet instead of failing.
			if (!styleFile.exists() || !isInsideInstalledPath(styleFile)) {
				styleFile = new File(this.installedPath + this.defaultXsl);
			}
		}

		// Set the mime type
		res.setContentType(MimeType.TEXT_HTML.getType());

		// Create transformers
		Source styleSource = new StreamSource(styleFile);
		// The real writer is taken before the chain runs; the servlet writes only into the
		// wrapper, and the transformed text is written here afterwards.
		PrintWriter out = res.getWriter();

		// Create a CharArrayWriter that will contain the
		// output from the servlet.
		CharResponseWrapper wrapper = new CharResponseWrapper((HttpServletResponse)res);

		// Chain the response since we want to capture the
		// output of the servlet to manipulate it. The response
		// will get chained down the chain. It is up to the last
		// servlet/JSP in the chain to write the response to
		// the stream.
		chain.doFilter(req, wrapper);

		// The whole captured servlet output is parsed as XML, so non-XML output makes the
		// transform throw.
		StringReader sr = new StringReader(wrapper.toString());
		// output
		Source xmlSource = new StreamSource(sr);

		try {
			if (log.isDebugEnabled()) {
				log.debug(Msg.message("debug.xslt.filter.execute"));
			}

			Transformer transformer;
			// TransformerFactory is not guaranteed thread-safe, so Transformer creation is
			// serialized; each request still gets its own Transformer.
			synchronized (this.transformerFactory) {
				transformer = this.transformerFactory.newTransformer(styleSource);
			}
			CharArrayWriter caw = new CharArrayWriter();
			StreamResult result = new StreamResult(caw);

			transformer.transform(xmlSource, result);
			res.setContentLength(caw.toString().length());
			out.write(caw.toString());

		} catch (Exception e) {
			if (log.isErrorEnabled()) {
				log.error(Msg.message("error.xslt.filter.execute"), e);
			}
			// Failures are logged, then rethrown wrapped so the container sees a ServletException.
			throw new ServletException(e);
		}
	}

	/**
	 * Checks that a requested stylesheet lies inside the web application path.
	 */
	private boolean isInsideInstalledPath(File file) {
		try {
			String base = new File(String.valueOf(this.installedPath)).getCanonicalPath();
			String target = file.getCanonicalPath();
			// Without the trailing separator a sibling directory like "/app-other" would pass the
			// prefix test against "/app"; canonical paths have already resolved "..".
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return target.startsWith(base);
		} catch (IOException e) {
			// If a canonical path cannot be computed the file counts as outside, so the default
			// stylesheet is used.
			return false;
		}
	}

	/**
	 * Called by the web container to indicate to a filter that it is being taken out of service.
	 */
	public void destroy() {
		if (log.isDebugEnabled()) {
			log.debug(Msg.message("debug.xslt.filter.destroy"));
		}

		this.config = null;
		this.installedPath = null;
		this.defaultXsl = null;
		this.transformerFactory = null;
	}
}
