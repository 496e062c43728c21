/*
 * Checked exception that carries an optional message and nothing else.
 */
package no.calnenix.leafmanager.util;

public class AppException extends Exception {
    public AppException() {
        super();
    }

    public AppException(String message) {
        super(message);
    }
}
