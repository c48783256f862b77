/*
 * An Action of type "link" whose target URL is kept as the "action" child element, with optional
 * window attributes stored as an attribute.
 */
package nl.quarara.esp.uiobjects;

public class LinkAction extends Action
{
    private static final long serialVersionUID = 1692948555436172112L;

    public LinkAction(String label)
    {
        super(label,"link");
    }

    public LinkAction(String label, String name, String page, String url)
    {
        super(label,"link",name,page,url);
    }

    /**
     * Passes an empty name and a null page to the Action constructor, so only the URL is set.
     */
    public LinkAction(String _label, String url)
    {
        super(_label,"link","",null,url);
    }

    public LinkAction(String _label, String url, String windowAttributes)
    {
        super(_label,"link","",null,url);
        setWindowAttributes(windowAttributes);
    }

    private void setWindowAttributes(String windowAttributes)
    {
        setAttribute("windowAttributes",windowAttributes);
    }

    public LinkAction setURL(String url)
    {
        // Listeners are notified before the new URL is stored.
        notifyChangeListeners();
        setChildElement("action",url);
        return this;
    }
    
}
