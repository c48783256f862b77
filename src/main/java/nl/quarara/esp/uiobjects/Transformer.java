package nl.quarara.esp.uiobjects;

import java.io.Serializable;

/**
 * Interface to be implemented by all classes that can transform 
 * Object A into object B.
 */
public interface Transformer extends Serializable
{
	public Object transform( Object source );
}
