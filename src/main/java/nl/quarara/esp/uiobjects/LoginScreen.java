/*
 * A login form container that renders under the same "login-panel" tag as LoginPanel but accepts
 * fewer child kinds and has no modification check. Header and message setters replace any previous
 * instance, the other add methods append children, and size and background are kept as attributes.
 */
package nl.quarara.esp.uiobjects;

public class LoginScreen extends UIObject
{
    private static final long serialVersionUID = -385247191158093191L;

    protected static final String tag = "login-panel";

    private Message message;

    public LoginScreen()
    {
    }

    /**
     * Always discards existing Header children and adds a fresh Header with null type and name,
     * unlike LoginPanel, which edits an existing one in place.
     */
    public void setHeader(String labelCode)
    {
        removeUIObjects(Header.class, false);
        addUIObject(new Header(labelCode, null,null));
    }

    public void setHeader(Header header)
    {
        removeUIObjects(Header.class, false);
        addUIObject(header);
    }

    public void setLogo(Image image)
    {
        setUIObject(image, true, false);
    }

    public void addField(Field field)
    {
        addUIObject(field);
    }

    public void addFieldGroup(FieldGroup fieldGroup)
    {
        addUIObject(fieldGroup);
    }

    public void setWatermark(String wm)
    {
        setAttribute("watermark", wm);
    }

    public void setMessage(String label)
    {
        // The previous message is removed before the new one is added, so only the message held by
        // this field stays attached.
        if (message != null)
            removeUIObject(message, false);
        this.message = new Message(label);
        addUIObject(message);
    }

    public void addAction(Action action)
    {
        addUIObject(action);
    }
    
    public void addFloatBar(FloatBar bar)
    {
        addUIObject(bar);
    }
    
    public String getTag()
    {
        return tag;
    }
    
    public void setWidth(int width)
    {
        // E.g. 640 is stored as "640px".
        setAttribute("width", width+"px");
    }
    
    public void setHeight(int height)
    {
        setAttribute("height", height+"px");
    }

	public void setBackgroundImage(String backgroundImage) {
		setAttribute("background-image", backgroundImage);
	}
	
	public void setBackgroundColor(String color) {
		setAttribute("background-color", color);
	}

}
