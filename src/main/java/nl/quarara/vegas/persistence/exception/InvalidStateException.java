package nl.quarara.vegas.persistence.exception;

/**
 * Empty marker interface that adds only a type, no members.
 */
public interface InvalidStateException {

}
