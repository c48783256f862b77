/*
 * Serializable contract mapping any input object to an output object, with no type constraints on
 * either.
 */
package nl.quarara.esp.util;

import java.io.Serializable;

public interface Transformer extends Serializable {

	public Object transform(Object input);

}
