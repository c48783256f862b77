/*
 * Supplies an InputComponent for a named attribute. The short type code, one of the constants 0 to
 * 5 below, selects which kind of component to produce.
 */
package nl.quarara.esp.util;

import java.io.Serializable;

import nl.quarara.esp.uiobjects.InputComponent;

public interface InputComponentProvider extends Serializable {
	
	/**
	 * TYPE_UNDEFINED is 0; the other kinds take the values 1 to 5.
	 */
	public final static short TYPE_UNDEFINED = 0; 
	public final static short TYPE_EQUALS_INPUT_COMPONENT = 1;
	public final static short TYPE_COMPARE_INPUT_COMPONENT = 2;
	public final static short TYPE_FROM_INPUT_COMPONENT = 3;
	public final static short TYPE_TO_INPUT_COMPONENT = 4;
	public final static short TYPE_CONTAINS_INPUT_COMPONENT = 5;

	InputComponent getInputComponent(String attributeName, short type);

}
