/*
 * Stand-in for the maker's error framework: the checked exception with a code.
 */
package esign.utils.exception;

public class SuperException extends Exception {

    private final int code;

    public SuperException(int code, String message, Throwable cause) {
        super(message, cause);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
