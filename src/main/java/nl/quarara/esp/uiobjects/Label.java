/*
 * A UI element rendered under the "label" tag whose look and state are kept mostly as string
 * attributes of the underlying UIObject. Setters store the icon, colours, background image, CSS
 * class and hidden flag as attributes, and the fluent ones return this so calls can be chained.
 * Value changes go through setValueAsString, which compares the new value with the previous one
 * and fires an "onChange" notification to listeners when they differ.
 */
package nl.quarara.esp.uiobjects;

public class Label extends UIObject
{
    private static final long serialVersionUID = 1L;

    protected static final String tag = "label";

    public static final String ATTRIBUTE_ICON = "icon";
    public static final String ATTRIBUTE_BACKGROUND_IMAGE = "background-image";
    public static final String ATTRIBUTE_BACKGROUND_COLOR = "background-color";
    public static final String ATTRIBUTE_COLOR = "color";
    public static final String ATTRIBUTE_HIDDEN = "hidden";
    public static final String ATTRIBUTE_VALUE = "value";
    public static final String ATTRIBUTE_POSTACTION = "post-action";


    public Label()
    {
        super();
    }

    public Label(String label)
    {
        super(label);
    }

    public Label(String label, String type)
    {
        super(label,type);
    }

    public Label(String label, String type, String name, String icon)
    {
        super(label,type,name);
        setAttribute(ATTRIBUTE_ICON,icon);
    }

    public Label setIcon(String icon)
    {
        setAttribute(ATTRIBUTE_ICON,icon);
        return this;
    }

    public String getIcon()
    {
        return getAttribute(ATTRIBUTE_ICON);
    }

    public String getTag()
    {
        return tag;
    }
    
    public void setCSSClass(String cssClass) {
		setAttribute("class", cssClass);
	}

	public String getCSSClass() {
		return getAttribute("class");
	}
    
    /**
     * Writes only when the flag actually changes; a missing attribute reads as not hidden, so
     * setHidden(false) on a fresh label stores nothing.
     */
    public void setHidden(boolean isHidden)
    {
        if (isHidden != isHidden())
        {
            setAttribute(ATTRIBUTE_HIDDEN,String.valueOf(isHidden));
        }
    }

    public boolean isHidden()
    {
        // Only the exact string "true" counts as hidden; an absent attribute or any other value
        // means visible.
        return "true".equals(getAttribute(ATTRIBUTE_HIDDEN));
    }

    public Label setBackGroundImage(String image)
    {
        setAttribute(ATTRIBUTE_BACKGROUND_IMAGE,image);
        return this;
    }

    public String getBackgroundImage()
    {
        return getAttribute(ATTRIBUTE_BACKGROUND_IMAGE);
    }
    
    public Label setBackgroundColor(String color)
    {
        setAttribute(ATTRIBUTE_BACKGROUND_COLOR,color);
        return this;
    }
    
    public String getBackgroundColor()
    {
        return getAttribute(ATTRIBUTE_BACKGROUND_COLOR);
    }

    public Label setColor(String color)
    {
        setAttribute(ATTRIBUTE_COLOR,color);
        return this;
    }
    
    public String getColor()
    {
        return getAttribute(ATTRIBUTE_COLOR);
    }

    /**
     * Reads the "value" child element and maps a missing one to "", so callers never get null.
     */
    public String getValue()
    {
        String value = getChildElement(Label.ATTRIBUTE_VALUE);
        return value == null ? "" : value;
    }

    public void setValue(String value)
    {
        setValueAsString( value);
    }

    /**
     * Clearing goes through the same path, so it fires onChange when a non-empty value was
     * present.
     */
    public void setValue()
    {
        setValueAsString("");
    }

    public void setValueAsString( String value)
    {
        // Captured before the write so the comparison below sees the previous value.
        String oldValue = getValue();

        // A null value leaves the stored attribute as it was.
        if (value != null)
        {
            setAttribute(ATTRIBUTE_VALUE,value);
        }

        // Notifies whenever old and new differ; for example, old "" and new null counts as a
        // change because "".equals(null) is false.
        if(oldValue == null ? value != null : !oldValue.equals(value))
        {
            try {
                notifyListeners("onChange");
            } catch (Exception e) {
                // notifyListeners can throw checked exceptions; wrapping them lets this setter
                // keep an unchecked signature.
                throw new RuntimeException(e);
            }
        }
    }
    
}
