/*
 * Stand-in for the maker's error framework: an error code and its message.
 */
package esign.utils.exception.collector.meta;

import esign.utils.exception.SuperException;

public class ErrorMeta {

    private final int code;

    private final String message;

    public ErrorMeta(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int code() {
        return code;
    }

    /** The exception, its message formatted with the arguments. */
    public SuperException exception(Object... args) {
        return new SuperException(code, String.format(message, args), null);
    }

    public SuperException toException() {
        return exception();
    }

    public SuperException toException(Throwable cause) {
        return new SuperException(code, message, cause);
    }
}
