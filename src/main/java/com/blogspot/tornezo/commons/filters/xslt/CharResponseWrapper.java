package com.blogspot.tornezo.commons.filters.xslt;

import java.io.CharArrayWriter;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Response wrapper which keeps what a servlet or jsp writes through
 * its writer in a char array, so that a filter can transform it.
 */
public class CharResponseWrapper extends HttpServletResponseWrapper {
	/** Output of the servlet/jsp */
	private final CharArrayWriter output = new CharArrayWriter();

	/** Writer handed to the servlet/jsp */
	private final PrintWriter writer = new PrintWriter(this.output);

	/**
	 * Wrap a response.
	 * 
	 * @param response the response to wrap
	 */
	public CharResponseWrapper(HttpServletResponse response) {
		super(response);
	}

	/**
	 * Get the writer which keeps the output in the char array.
	 * 
	 * @return PrintWriter
	 */
	public PrintWriter getWriter() {
		// Only the writer is captured. Bytes written to getOutputStream still go to the wrapped
		// response.
		return this.writer;
	}

	/**
	 * Get the output written so far.
	 * 
	 * @return String
	 */
	public String toString() {
		// Flush so that anything held by the writer is in the array. Each call returns all the
		// output so far, not only what is new.
		this.writer.flush();
		return this.output.toString();
	}
}
