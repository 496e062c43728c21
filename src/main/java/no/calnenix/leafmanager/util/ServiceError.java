/*
 * An error code and its message, both set once in the constructor and only read afterwards.
 */
package no.calnenix.leafmanager.util;

/**
 * An error code with its message.
 */
public class ServiceError {
	private final int code;
	private final String message;

	public ServiceError(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return this.code;
	}

	public String getMessage() {
		return this.message;
	}
}
