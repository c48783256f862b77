package nl.quarara.esp.uiobjects;

import nl.quarara.esp.renderer.Renderer;

/**
* The WebExtension class enables the embedding of non-Java based technology
* components.
* Because of its generic nature the WebExtension class must be explicitly 
* implemented for supported non-Java technologies for each component. 
* <p>
* 
* Important, when using WebExtension, you must provide a method, called 
* <code>getJavaScript()</code>, in your subclass to return a string to be executed on the client. It is advisable to those the 
* execution of each command in a <code>try { ... } catch (e) { ... }</code> block.<br>
* This way the execution of other WebExtensions will not be blocked by the failure of an other WebExtension
* 
*/

public class WebExtension extends UIObject {

    private static final long serialVersionUID = 1L;

    protected static final String tag = UIObjectTags.WEB_EXTENSION;
	
	/**
	 * All web extensions have in common a generic tag named <code>web-extension</code>.
	 * 
	 * @return represents the XML tag for the component.
     */
	public String getTag() {
		return UIObjectTags.WEB_EXTENSION;
	}

	public void appendHTML(Renderer.Buffer buf) {
		// intentionally left blank
	}
    
    /**
     * A subclass can override this method to return a string to be executed on the client.
     * When overriding this method, you must provide the step(s) to be executed as follows:
     * <pre>
     *     public String getJavaScript() {
     *         StringBuffer sb = new StringBuffer();
     *         sb.append("try {");
     *         sb.append("     ... <<insert command here>>");
     *         sb.append("     ...");
     *         sb.append("     ... repeat until all commands are send");
     *         sb.append("} catch (e) {");
     *         sb.append("} ");
     *         return sb.toString();
     *     }
     * </pre>
     * <p>It is advisable to those the execution of each command in a <code>try { ... } catch (e) { ... }</code> block.<br>
     * This way the execution of other WebExtensions will not be blocked by the failure of an other WebExtension.
     * <p>
     * By default this method will return <code>null</code>, meaning, no script should be send to the client.
     * @return a String containing the script to be send to the client.
     */
    public String getJavaScript() {
        return null;
    }

}
