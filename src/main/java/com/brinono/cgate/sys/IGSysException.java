/*
 * Checked exception that carries an event code and message plus a response code and message,
 * optionally tied to the ObjectSignature of the object involved.
 */
package com.brinono.cgate.sys;

public class IGSysException extends Exception {
	private static final long serialVersionUID = -5286276887061870735L;
	public int eventCode;
	public String eventMessage;
	public int responseCode;
	public String responseMessage;
	public ObjectSignature sig;

	/**
	 * The message-only forms leave both codes at 0, and the text fields and the signature null.
	 */
	public IGSysException() {
		super("C-Gate System Exception");
		this.eventCode = 0;
		this.responseCode = 0;
	}

	public IGSysException(String msg) {
		super(msg);
		this.eventCode = 0;
		this.responseCode = 0;
	}

	public IGSysException(int eventCode, String eventMessage, int responseCode,
			String responseMessage) {
		this(null, eventCode, eventMessage, responseCode, responseMessage);
	}

	public IGSysException(ObjectSignature signature, int eventCode,
			String eventMessage, int responseCode, String responseMessage) {
		// The exception's own message is the event message; the response message is kept only in
		// its field.
		super(eventMessage);
		this.eventCode = eventCode;
		this.eventMessage = eventMessage;
		this.responseCode = responseCode;
		this.responseMessage = responseMessage;
		this.sig = signature;
	}
}
