package nl.quarara.esp.uiobjects;

/**
 * Interface voor 'reader' objecten.
 *
 * @see nl.quarara.esp.util.ObjectDataReader
 */
public interface ObjectDataReader extends
    nl.quarara.esp.util.ObjectDataReader {
}
