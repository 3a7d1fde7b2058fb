package com.blogspot.tornezo.commons.filters.util.mime;

/**
 * This class is a simple bean for managing Mime Type parameters.
 * 
 */
public class MimeType {
	/** Constant for APPLICATION_PDF mime type */
	public static final MimeType	APPLICATION_PDF		= new MimeType("application/pdf");
	/** Constant for APPLICATION_WORD mime type */
	public static final MimeType	APPLICATION_WORD	= new MimeType("application/msword");
	/** Constant for APPLICATION_GZIP mime type */
	public static final MimeType	APPLICATION_GZIP	= new MimeType("application/x-gzip");
	/** Constant for APPLICATION_ZIP mime type */
	public static final MimeType	APPLICATION_ZIP		= new MimeType("application/zip");
	/** Constant for IMAGE_GIF mime type */
	public static final MimeType	IMAGE_GIF			= new MimeType("image/gif");
	/** Constant for IMAGE_JPEG mime type */
	public static final MimeType	IMAGE_JPEG			= new MimeType("image/jpeg");
	/** Constant for TEXT_HTML mime type */
	public static final MimeType	TEXT_HTML			= new MimeType("text/html");
	/** Constant for TEXT_PLAIN mime type */
	public static final MimeType	TEXT_PLAIN			= new MimeType("text/plain");
	/** Constant for TEXT_XML mime type */
	public static final MimeType	TEXT_XML			= new MimeType("text/xml");
	/** MimeType */
	private String					mimeType			= null;
	
	/**
	 * Basic constructor. The mime type stays null.
	 * 
	 */
	public MimeType() {
		super();
	}
	
	/**
	 * Create MimeType with the specified mime type.
	 * 
	 * @param mimeType String
	 */
	public MimeType(String mimeType) {
		super();
		// Rejecting null here means every instance built with this constructor has a non-null
		// type; only the no-arg constructor leaves it null.
		if (mimeType == null) {
			throw new NullPointerException();
		}
		
		this.mimeType = mimeType;
	}
	
	/**
	 * Get the mime type.
	 * 
	 * @return String
	 */
	public String getType() {
		return this.mimeType;
	}
	
	/**
	 * Returns a hash code value for the object.
	 * 
	 * @return a hash code value for this object.
	 */
	public int hashCode() {
		// A null type from the no-arg constructor hashes to 0 instead of throwing.
		return this.mimeType == null ? 0 : this.mimeType.hashCode();
	}
	
	/**
	 * Indicates whether some other object is "equal to" this one.
	 * 
	 * @param obj the reference object with which to compare.
	 * @return <code>true</code> if this object is the same as the obj argument; <code>false</code>
	 *         otherwise.
	 */
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		
		// Equality compares only the type string, so new MimeType("text/html") equals TEXT_HTML,
		// while "Text/HTML" does not match because the comparison is case-sensitive.
		if ((obj instanceof MimeType) && ((MimeType) obj).getType().equals(this.mimeType)) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Return a string representation of this object.
	 * 
	 * @return String
	 */
	public String toString() {
		// For example TEXT_XML renders as "MimeType text/xml".
		return new StringBuilder("MimeType ").append(this.mimeType).toString();
	}
}
