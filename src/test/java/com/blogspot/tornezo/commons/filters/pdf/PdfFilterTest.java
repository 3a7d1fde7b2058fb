package com.blogspot.tornezo.commons.filters.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import java.io.File;

import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;
import org.mockito.ArgumentCaptor;

/**
 * Tests of PdfFilter with CharResponseWrapper, FOP and the application's pdf.xsl,
 * called as the container calls them
 */
public class PdfFilterTest {

    /**
     * Run the filter over a report
     * @param xsl        The xsl request parameter, or null
     * @param response   The response
     */
    private void render(String xsl, HttpServletResponse response) throws Exception {
        ServletContext context = mock(ServletContext.class);
        // Tomcat answers the application's folder with a trailing separator
        when(context.getRealPath("/")).thenReturn(new File("src/main/webapp").getAbsolutePath() + File.separator);
        FilterConfig config = mock(FilterConfig.class);
        when(config.getServletContext()).thenReturn(context);
        // With no xsl request parameter, this init-param names the stylesheet.
        when(config.getInitParameter("defaultXsl")).thenReturn("pdf.xsl");
        HttpServletRequest request = mock(HttpServletRequest.class);
        when(request.getParameter("xsl")).thenReturn(xsl);
        // The page writes through the writer, which is what CharResponseWrapper captures for the
        // transformation.
        FilterChain chain = (req, res) -> res.getWriter().write("<report><title>Q</title><item>a</item></report>");

        PdfFilter filter = new PdfFilter();
        filter.init(config);
        filter.doFilter(request, response, chain);
    }

    /**
     * The report becomes a PDF document
     */
    @Test
    public void rendersPdf() throws Exception {
        HttpServletResponse response = mock(HttpServletResponse.class);
        ServletOutputStream out = mock(ServletOutputStream.class);
        // The PDF goes to the output stream, not the writer.
        when(response.getOutputStream()).thenReturn(out);

        render(null, response);

        verify(response).setContentType("application/pdf");
        ArgumentCaptor<byte[]> pdf = ArgumentCaptor.forClass(byte[].class);
        // This matches only one write(byte[]) call, so the whole document must be written with a
        // single array write.
        verify(out).write(pdf.capture());
        // A PDF starts with "%PDF". ISO-8859-1 turns each byte into one character.
        assertEquals("%PDF", new String(pdf.getValue(), 0, 4, "ISO-8859-1"));
    }

    /**
     * A stylesheet that gives no XSL-FO fails the request
     */
    @Test
    public void failedTransformationFailsRequest() throws Exception {
        try {
            // default.xsl gives HTML rather than XSL-FO, so FOP cannot render it and the request
            // must fail.
            render("default.xsl", mock(HttpServletResponse.class));
            fail("ServletException expected");
        } catch (ServletException e) {
            // expected
        }
    }
}
