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
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;

/**
 * Tests of XsltFilter with CharResponseWrapper and the application's stylesheets,
 * called as the container calls them
 */
public class XsltFilterTest {

	/**
	 * Run the filter over a report with the given xsl request parameter.
	 * 
	 * @param xsl the xsl request parameter, or null
	 * @return the response's body
	 */
	private String transform(String xsl) throws Exception {
		ServletContext context = mock(ServletContext.class);
		// Tomcat answers the application's folder with a trailing separator
		when(context.getRealPath("/")).thenReturn(new File("src/main/webapp").getAbsolutePath() + File.separator);
		FilterConfig config = mock(FilterConfig.class);
		when(config.getServletContext()).thenReturn(context);
		HttpServletRequest request = mock(HttpServletRequest.class);
		when(request.getParameter("xsl")).thenReturn(xsl);
		HttpServletResponse response = mock(HttpServletResponse.class);
		StringWriter body = new StringWriter();
		when(response.getWriter()).thenReturn(new PrintWriter(body));
		FilterChain chain = (req, res) -> res.getWriter().write("<report><title>Q</title><item>a</item><item>b</item></report>");

		XsltFilter filter = new XsltFilter();
		filter.init(config);
		filter.doFilter(request, response, chain);

		verify(response).setContentType("text/html");
		return body.toString();
	}

	/**
	 * Without xsl, default.xsl turns the report into HTML
	 */
	@Test
	public void transformsWithDefaultXsl() throws Exception {
		String html = transform(null);
		assertTrue(html, html.contains("<h1>Q</h1>"));
		assertTrue(html, html.contains("<li>a</li>"));
		assertTrue(html, html.contains("<li>b</li>"));
	}

	/**
	 * A stylesheet inside the application is used; one outside it falls back to the default
	 */
	@Test
	public void usesRequestedXslOnlyInsideApplication() throws Exception {
		String fo = transform("pdf.xsl");
		assertTrue(fo, fo.contains("<fo:root"));
		assertFalse(fo, fo.contains("<h1>"));

		String outside = transform("../../../pom.xml");
		assertTrue(outside, outside.contains("<h1>Q</h1>"));
	}
}
