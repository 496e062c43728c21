package unnamed;

/**
 * An error answer of the vehicle service: either a status code or the server's own message. Built
 * from a code, the message is null, so App.getErrorMessage maps the code to a text.
 */
public class ApiException extends RuntimeException {
    private final int errorCode;
    private final String errorMessage;

    public ApiException(int errorCode) {
        super("Service status " + errorCode);
        this.errorCode = errorCode;
        this.errorMessage = null;
    }

    public ApiException(String errorMessage) {
        super(errorMessage);
        this.errorCode = 0;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
