package nl.quarara.esp.uiobjects;

/**
 * Interface to specify that the class is able to return a collection of errors
 *
 */
public interface ThrowableCollection {
	Throwable[] getThrowables();
}
