/*
 * Panel that starts hidden and is sized and placed through width, height and top attributes;
 * request parameters keyed by its id switch visibility when the client reports closed or opened.
 */
package nl.quarara.esp.uiobjects;

import java.util.Map;

/**
 * A floatable and resizable popup panel.
 * Can only be resized and moved in the GUI if it is relative to a frame.
 * 
 * This is just for containing the user field components, and will not contain
 * the popup-button logic.
 */
public class HideablePanel extends Panel
{
	private static final long serialVersionUID = -287550178783841802L;
	protected static final String tag = "hideable-panel";
	
	public HideablePanel(String tooltip, int width,int height,int top)
	{
		super(tooltip);
		setWidth(width);
		setHeight(height);
		setTop(top);
		setHidden(true);		
	}
	
	/**
	 * Overridden so this class's tag is returned; static fields are not dispatched through the
	 * subclass.
	 */
	public String getTag()
	{
		return tag;
	}
	
	public void setHidden(boolean isHidden)
	{
		// Writes only on change; with no hidden attribute yet, isHidden is false, so the
		// constructor's setHidden(true) stores true.
		if(isHidden != isHidden())
		{
			setAttribute("hidden", String.valueOf(isHidden));
		}
	}
	
	public boolean isHidden()
	{
		return "true".equals(getAttribute("hidden"));
	}

	protected void updateField(Map parameterMap) throws Exception
	{
		String[] parm = (String[]) parameterMap.get(getId());
		if(parm != null && parm.length > 0)
		{
			// Any value other than closed or opened leaves visibility as it was but still marks
			// the panel modified.
			if("closed".equals(parm[0]))
			{
				setHidden(true);
			}
			else if("opened".equals(parm[0]))
			{
				setHidden(false);
			}
			setModified();
		}
		super.updateField(parameterMap);
	}

	public void setHeight(String value)
	{
		setAttribute(ATTRIBUTE_HEIGHT, value);
	}

	public void setHeight(int value)
	{
		setAttribute(ATTRIBUTE_HEIGHT, String.valueOf(value));
	}

	public int getHeight()
	{
		// Throws NumberFormatException if the attribute is unset or was given as text such as 50%
		// through the String setter.
		return Integer.parseInt(getAttribute(ATTRIBUTE_HEIGHT));
	}

	public void setWidth(String value)
	{
		setAttribute(ATTRIBUTE_WIDTH, value);
	}

	public void setWidth(int value)
	{
		setAttribute(ATTRIBUTE_WIDTH, String.valueOf(value));
	}

	public int getWidth()
	{
		return Integer.parseInt(getAttribute(ATTRIBUTE_WIDTH));
	}

	public void setTop(String value)
	{
		setAttribute(ATTRIBUTE_TOP, value);
	}

	public void setTop(int value)
	{
		setAttribute(ATTRIBUTE_TOP, String.valueOf(value));
	}

	public int getTop()
	{
		return Integer.parseInt(getAttribute(ATTRIBUTE_TOP));
	}
	
	public static final String ATTRIBUTE_WIDTH = "width";
	public static final String ATTRIBUTE_HEIGHT = "height";
	public static final String ATTRIBUTE_TOP = "top";
	
	public String getTooltip()
	{
		return getLabel();
	}
}
