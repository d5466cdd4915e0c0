package app.api;

/**
 * The failure of a call to the app's REST backend: the HTTP status code (0 when the request never
 * got an answer, negative for the app's own codes such as "already logged in") and the message
 * that the server or the app gives for it. The message is what the screens show.
 */
public final class ApiError {
    /** HTTP status code of the answer, 0 when there was none. */
    public final int code;
    /** The same status code, under the name that the sign-up callbacks read. */
    public final int statusCode;
    public final String message;

    /** An error with no status code, e.g. a transport failure or a check made before any call. */
    public ApiError(String message) {
        this(0, message);
    }

    public ApiError(int code, String message) {
        this.code = code;
        this.statusCode = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public String getErrorMessage() {
        return message;
    }

    public String getDescription() {
        return message;
    }

    /** The message itself, since dialogs show the error through its text. */
    @Override
    public String toString() {
        return message;
    }
}
