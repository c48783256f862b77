/*
 * A UIObject subtype whose only own behaviour is reporting the fixed tag "separator".
 */
package nl.quarara.esp.uiobjects;

public class Separator extends UIObject
{
    /** Serialver UID for java objects. */
    private static final long serialVersionUID = 6743007204782564987L;
	protected static final String tag = "separator";

    /**
     * Returns the class-wide constant, so every Separator instance reports the same tag.
     */
    public String getTag()
    {
        return tag;
    }

}
