package nl.quarara.vegas.persistence.exception;

/**
 * Empty marker interface that adds a type but no methods.
 */
public interface FinderException {

}
