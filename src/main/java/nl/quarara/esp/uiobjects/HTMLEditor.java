/*
 * Holds an HTML editor input whose settings are stored as attributes under the html-editor tag,
 * with a theme fixed at construction. Its value comes in from a request through updateField, and
 * passes through getEncodedValue and setDecodedValue, which URL-encode and decode it with UTF-8.
 * Child objects act as templates: addTemplates attaches them, getTemplates finds the HTMLTemplate
 * children, and filldataStream writes one child's content to a stream by id.
 */
package nl.quarara.esp.uiobjects;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

public class HTMLEditor extends InputComponent {

	private static final long serialVersionUID = -4735057920392090466L;
	private static final String tag = "html-editor";
	public static final String ATTRIBUTE_LENGTH = "length";
	public static final String ATTRIBUTE_HEIGHT = "height";
	public static final String ATTRIBUTE_READONLY = "readonly";
	public static final String ATTRIBUTE_STYLESHEET = "stylesheet";
	public static final String ATTRIBUTE_CUSTOM_PARAMETERS = "custom-parameters";
	public static final String ATTRIBUTE_THEME = "theme";
	
	private static String DFLTENCNAME="UTF-8";
	
	public static final String THEME_SIMPLE = "simple";
	public static final String THEME_ADVANCED = "advanced";
	
	public HTMLEditor(String theme) {
		// A null theme falls back to "simple".
		setTheme(theme != null ? theme : THEME_SIMPLE);
	}
	
	/**
	 * @see nl.quarara.esp.uiobjects.UIObject#getTag()
	 */
	public String getTag() {
		return (tag);
	}
	
	public InputComponent setLength(int length) {
		setAttribute(ATTRIBUTE_LENGTH, String.valueOf(length));
		return (this);
	}

	public void setHeight(int height) {
		setAttribute(ATTRIBUTE_HEIGHT, String.valueOf(height));
	}
	
	public void setReadOnly(boolean readOnly) {
		if (readOnly) {
			setAttribute(ATTRIBUTE_READONLY, "true");
		} else {
			setAttribute(ATTRIBUTE_READONLY, "false");
		}
	}
	
	/**
	 * Returns the trimmed value, URL encoded.
	 */
	public String getEncodedValue() throws Exception {
		// The value is trimmed before encoding, so " a b " becomes "a+b".
		return URLEncoder.encode(getValue().trim(),DFLTENCNAME);
	}
	 
	public String filldataStream(OutputStream out, String key,String host){
		try {
			// A leading slash is dropped so a path such as "/t1" finds the child whose id is "t1".
			if(key.startsWith("/")){
				key = key.substring(1);
			}
			// The child must be an HTMLTemplateContent; its content is turned into bytes with the
			// platform default charset.
			out.write(((HTMLTemplateContent)getUIOBjectById(key)).getContent().getBytes());
		} catch (IOException e) {
			e.printStackTrace();
		}

		// "text" is returned even when the write throws an IOException, which is only printed.
		return "text";
	}
	public void setDecodedValue(String value) throws Exception {
		// Reverses getEncodedValue, so "a+b" is stored as "a b".
		setValueAsString(URLDecoder.decode(value.trim(),DFLTENCNAME));
	}
	
	private static Class htmlTemplateClass;
	public ArrayList getTemplates() {
		// The HTMLTemplate class is looked up on the first call and kept in the static field for
		// later calls.
		return getUIObjects((htmlTemplateClass == null ? (htmlTemplateClass = loadClass("nl.quarara.esp.uiobjects.HTMLTemplate")) : htmlTemplateClass), false);
	}
	
	public void addTemplates(UIObject template) {
		addUIObject(template);
	}
	
	/**
	 * Parse given parameter map and if available use the specified value to update
	 * characteristics of the object.
	 * @param parameterMap The map containing the request parameters..
	 */
	public void updateField(Map parameterMap) {
		// A read-only editor ignores the request completely.
		if (readOnly) {
			return;
		}
		String[] values = (String[]) parameterMap.get(getId());
		if (values != null) {
			if (modified) {
				setValueAsString(values[0]);
			} else {
				setValueAsString(values[0]);
				// When the field was not already modified, the request value is stored but the
				// field is still left unmodified.
				modified = false;
			}
		}
	}
	
	public void setStylesheet(String stylesheet) {
		setAttribute(ATTRIBUTE_STYLESHEET, stylesheet);
	}
	
	private void setTheme(String value) {
		setAttribute(ATTRIBUTE_THEME, value);
	}
	
	static Class loadClass(String name)
	{
	  Class res = null;
	  try {
	    res = Class.forName(name);
	  } catch (ClassNotFoundException e) {
	    // The checked ClassNotFoundException is wrapped in an unchecked error, so callers need no
	    // throws clause.
	    throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
	  }
	  return res;
	}
}
