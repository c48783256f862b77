package nl.quarara.esp.language;

import java.util.Locale;

/**
 * Interface to define a translater between the requested key and requested locale and the key and locale to be used.
 * <br>This can be used in a multilangual situation whereby the actual texts are stored in the database based on the locale.
 * <br>As the code gets the text key the value can be translated at runtime against the database.
 * 
 * <br>
 * 
 */ 
public interface Translater {

	String translate(String key, Object[] parameters, boolean translateParameters, Locale locale);
}
