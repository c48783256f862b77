package nl.quarara.esp.util;

import java.io.Serializable;

/**
 * Transforms a value that belongs to the given key (e.g. a search input for a column).
 */
public interface KeyedTransformer extends Serializable {

	public Object transform(Object input, String key);

}
