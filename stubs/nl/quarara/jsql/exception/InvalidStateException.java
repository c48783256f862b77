/*
 * Stand-in for nl.quarara.jsql (maker's persistence library).
 */
package nl.quarara.jsql.exception;

public class InvalidStateException extends JSQLException
        implements nl.quarara.vegas.persistence.exception.InvalidStateException {

    private static final long serialVersionUID = 1L;

    public InvalidStateException(String message) {
        super(message);
    }

    public InvalidStateException(int code, String message) {
        super(message + " (" + code + ")");
    }
}
