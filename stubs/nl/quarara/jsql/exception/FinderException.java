/*
 * Stand-in for nl.quarara.jsql (maker's persistence library).
 */
package nl.quarara.jsql.exception;

public class FinderException extends JSQLException implements nl.quarara.vegas.persistence.exception.FinderException {

    private static final long serialVersionUID = 1L;

    public FinderException(String message) {
        super(message);
    }
}
