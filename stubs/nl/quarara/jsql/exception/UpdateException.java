/*
 * Stand-in for nl.quarara.jsql (maker's persistence library).
 */
package nl.quarara.jsql.exception;

public class UpdateException extends JSQLException implements nl.quarara.vegas.persistence.exception.UpdateException {

    private static final long serialVersionUID = 1L;

    /** @param bo the business object that could not be updated */
    public UpdateException(String message, Object bo) {
        super(message + ": " + bo.getClass().getSimpleName());
    }
}
