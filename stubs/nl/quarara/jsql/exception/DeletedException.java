/*
 * Stand-in for nl.quarara.jsql (maker's persistence library).
 */
package nl.quarara.jsql.exception;

public class DeletedException extends JSQLException implements nl.quarara.vegas.persistence.exception.DeletedException {

    private static final long serialVersionUID = 1L;

    public DeletedException(String message) {
        super(message);
    }
}
