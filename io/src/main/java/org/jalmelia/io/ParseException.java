package org.jalmelia.io;

import java.io.IOException;

/**
 * Raised when data can not be parsed into packets.
 */
public class ParseException extends IOException {
	private static final long serialVersionUID = 1L;

	public ParseException(String message) {
		super(message);
	}

	public ParseException(String message, Throwable cause) {
		super(message, cause);
	}
}
