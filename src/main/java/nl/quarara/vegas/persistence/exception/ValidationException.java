package nl.quarara.vegas.persistence.exception;

/**
 * Empty marker interface that carries no methods of its own.
 */
public interface ValidationException {

}
