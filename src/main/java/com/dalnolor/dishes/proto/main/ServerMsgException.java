/*
 * One checked exception for every MainClient failure, so callers catch a single type and show its
 * message.
 */
package com.dalnolor.dishes.proto.main;

/**
 * The restaurant server refused a call, or could not be reached. The message is the text to
 * show the staff, and never null.
 */
public class ServerMsgException extends Exception {
	private static final long serialVersionUID = 1L;

	public ServerMsgException(String msg) {
		super(msg == null ? "" : msg);
	}
}
