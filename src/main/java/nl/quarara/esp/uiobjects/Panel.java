/*
 * A container UI object whose border flag, size, colour, CSS class, hidden flag and scroll offsets
 * are all kept as string attributes of the underlying UIObject, so each getter parses back what
 * its setter stored. Sizes can be set as an int or as free text. On a request, updateField first
 * takes over the scroll positions posted for this panel and only then hands the parameter map to
 * the base class.
 */
package nl.quarara.esp.uiobjects;

import java.util.Map;

/**
 * Bean to render a panel in the screen.
 */
public class Panel extends UIObject {

    private static final long serialVersionUID = 3318720575448906399L;
    protected final static String tag = "panel";

    /**
     * Stored as the text "true" or "false" by setForceBorder and read back through
     * getAttributeAsBoolean.
     */
    public final static String ATTRIBUTE_FORCE_BORDER = "force-border";
    public final static String ATTRIBUTE_SCROLL_LEFT = "scrollLeft";
    public final static String ATTRIBUTE_SCROLL_TOP = "scrollTop";

    public Panel() {
        super();
    }

    public Panel(String label) {
        super(label);
    }

    /**
     * Returns the panel itself so calls can be chained.
     */
    public Panel setForceBorder(boolean forceBorder) {
    	setAttribute(ATTRIBUTE_FORCE_BORDER, String.valueOf(forceBorder));
    	return this;
    }
    
    public boolean getForceBorder() {
    	return getAttributeAsBoolean(ATTRIBUTE_FORCE_BORDER);
    }
    
    public String getTag() {
        return tag;
    }

    public void addUIObject(UIObject obj) {
    	super.addUIObject(obj);
    }

    /**
     * An unset height reads as 0; a height stored as text through setHeight(String) that is not a
     * plain integer makes Integer.parseInt throw NumberFormatException here.
     */
    public int getHeight() {
    	String height = getAttribute("height");
        return (height == null) ? 0 : Integer.parseInt(height);
    }

    public void setHeight(int height) {
        setAttribute("height", String.valueOf(height));
    }

	public void setHeight(String height) {
        setAttribute("height", height);
	}

    /**
     * Same rule as getHeight: unset gives 0, non-numeric text set through setWidth(String) makes
     * parsing fail.
     */
    public int getWidth() {
    	String width = getAttribute("width");
        return (width == null) ? 0 : Integer.parseInt(width);
    }

    public void setWidth(int width) {
        setAttribute("width", String.valueOf(width));
    }

	public void setWidth(String width) {
        setAttribute("width", width);
	}

    public String getBackgroundColor() {
        return getAttribute("background-color");
    }

    public void setBackgroundColor(String backgroundColor) {
        setAttribute("background-color", backgroundColor);
    }

    public String getCSSClass() {
        return getAttribute("class");
    }

    public void setCSSClass(String classValue) {
        setAttribute("class", classValue);
    }
    
	/**
	 * Takes over the scroll positions posted for this panel.
	 */
	@Override
	protected void updateField(Map parameterMap) throws Exception {
    	// The posted parameter name is the panel id followed by "w_" and the attribute name, so a
    	// panel with id "p1" reads "p1w_scrollLeft"; only the first posted value is used and an
    	// absent or empty array leaves the stored value unchanged.
    	String[] parm = (String[]) parameterMap.get(getId() + "w_" + ATTRIBUTE_SCROLL_LEFT);
		if ((parm != null) && (parm.length > 0)) {
			setScrollLeft(parm[0]);
		}
    	parm = (String[]) parameterMap.get(getId() + "w_" + ATTRIBUTE_SCROLL_TOP);
		if ((parm != null) && (parm.length > 0)) {
			setScrollTop(parm[0]);
		}
    	// Runs after the scroll values are stored, so the base processing sees the updated
    	// attributes.
    	super.updateField(parameterMap);
	}

	public void setScrollLeft(String value) {
		setAttribute(ATTRIBUTE_SCROLL_LEFT, value);
	}

	public void setScrollTop(String value) {
		setAttribute(ATTRIBUTE_SCROLL_TOP, value);
	}

	public String getScrollLeft() {
		return getAttribute(ATTRIBUTE_SCROLL_LEFT);
	}

	public String getScrollTop() {
		return getAttribute(ATTRIBUTE_SCROLL_TOP);
	}

    /**
     * Only the exact text "true" counts as hidden; an unset attribute means visible.
     */
    public boolean isHidden() {
        return "true".equals(getAttribute("hidden"));
    }

    public void setHidden(boolean hidden) {
    	setAttribute("hidden", String.valueOf(hidden));
    }
}
