/*
 * Checked exception holding only a message; getInstance throws it when resolveXml fails.
 */
package com.dalnolor.interfaces.datestore;

public class ResovleXmlException extends Exception {

	private static final long serialVersionUID = -3238013589756218512L;

	public ResovleXmlException(String detailMessage) {
		super(detailMessage);
	}
}
