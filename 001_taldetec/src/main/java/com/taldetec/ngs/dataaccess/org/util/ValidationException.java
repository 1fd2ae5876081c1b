/*
 * Unchecked exception that carries a list of validation messages. The constructors that take a
 * message seed the list with it, the no-argument and cause-only constructors start it empty, and
 * addErrorMessage appends more messages so that several failures can be reported together.
 */
package com.taldetec.ngs.dataaccess.org.util;

import java.util.ArrayList;
import java.util.List;

public class ValidationException extends RuntimeException {

	private static final long serialVersionUID = 5268880768393534877L;
	private List<String> messages = new ArrayList<String>();

	public ValidationException() {}

	public ValidationException(String message, Throwable t) {
		super(message, t);
		this.messages.add(message);
	}

	public ValidationException(String message) {
		super(message);
		this.messages.add(message);
	}
	public ValidationException(Throwable t) {
		super(t);
	}
	
	public void addErrorMessage(String message) {
		this.messages.add(message);
	}
	/**
	 * Returns the live list, so callers that add to it change the exception's messages.
	 */
	public List<String> getMessages() {
		return messages;
	}
}
