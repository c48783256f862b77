/*
 * Stand-in for nl.quarara.jsql (maker's persistence library).
 */
package nl.quarara.jsql.exception;

public class CreateException extends JSQLException implements nl.quarara.vegas.persistence.exception.CreateException {

    private static final long serialVersionUID = 1L;

    public CreateException(String message) {
        super(message);
    }
}
