package com.blogspot.tornezo.commons.filters.xslt;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

/**
 * Tests of XsltFilter with CharResponseWrapper and the application's stylesheets,
 * called as the container calls them
 */
public class XsltFilterTest {

	/** The XML that the page writes */
	private static final String REPORT = "<report><title>Q</title><item>a</item><item>b</item></report>";

	/**
	 * Run the filter over the XML that the page writes, with the given xsl request parameter.
	 * 
	 * @param xsl the xsl request parameter, or null
	 * @param xml the XML that the page writes
	 * @return the response's body
	 */
	private String transform(String xsl, String xml) throws Exception {
		ServletContext context = mock(ServletContext.class);
		// Tomcat answers the application's folder with a trailing separator
		when(context.getRealPath("/")).thenReturn(new File("src/main/webapp").getAbsolutePath() + File.separator);
		FilterConfig config = mock(FilterConfig.class);
		when(config.getServletContext()).thenReturn(context);
		HttpServletRequest request = mock(HttpServletRequest.class);
		when(request.getParameter("xsl")).thenReturn(xsl);
		HttpServletResponse response = mock(HttpServletResponse.class);
		StringWriter body = new StringWriter();
		// The filter writes the transformed result to the real response's writer, while the page's
		// XML goes to the wrapper.
		when(response.getWriter()).thenReturn(new PrintWriter(body));
		FilterChain chain = (req, res) -> res.getWriter().write(xml);

		XsltFilter filter = new XsltFilter();
		filter.init(config);
		filter.doFilter(request, response, chain);

		// text/html is checked for every call, including the pdf.xsl one that produces XSL-FO.
		verify(response).setContentType("text/html");
		return body.toString();
	}

	/**
	 * Without xsl, default.xsl turns the report into HTML
	 */
	@Test
	public void transformsWithDefaultXsl() throws Exception {
		String html = transform(null, REPORT);
		assertTrue(html, html.contains("<h1>Q</h1>"));
		assertTrue(html, html.contains("<li>a</li>"));
		assertTrue(html, html.contains("<li>b</li>"));
	}

	/**
	 * A stylesheet inside the application is used; one outside it falls back to the default
	 */
	@Test
	public void usesRequestedXslOnlyInsideApplication() throws Exception {
		// A stylesheet inside the application replaces the default: the result is FO, not HTML.
		String fo = transform("pdf.xsl", REPORT);
		assertTrue(fo, fo.contains("<fo:root"));
		assertFalse(fo, fo.contains("<h1>"));

		// A path climbing out of the application does not fail. The default stylesheet is used
		// instead.
		String outside = transform("../../../pom.xml", REPORT);
		assertTrue(outside, outside.contains("<h1>Q</h1>"));
	}

	/**
	 * Malformed XML from the page fails the request
	 */
	@Test(expected = ServletException.class)
	public void failsOnMalformedXml() throws Exception {
		// The title is closed but the report is not, so parsing fails and must surface as
		// ServletException.
		transform(null, "<report><title>Q</title>");
	}
}
