/*
 * Checked exception wrapping a ServiceError; every constructor funnels into the one taking an
 * error and an optional cause, which uses the error's message as the exception message.
 */
package no.calnenix.leafmanager.util;

public class ServiceException extends Exception {
	ServiceError error;

	public ServiceException(ServiceError error) {
		this(error, null);
	}

	public ServiceException(int error, String message) {
		this(new ServiceError(error, message));
	}

	public ServiceException(ServiceError error, Exception innerException) {
		super(error.getMessage(), innerException);
		this.error = error;
	}

	public ServiceException(int error, String message, Exception innerException) {
		this(new ServiceError(error, message), innerException);
	}

	public ServiceError getError() {
		return this.error;
	}
}
