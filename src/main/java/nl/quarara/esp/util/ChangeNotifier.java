package nl.quarara.esp.util;

/**
 * Marks a UIObject whose changes are passed on to its {@link ChangeListener}s.
 */
public interface ChangeNotifier {
}
