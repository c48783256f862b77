package nl.quarara.esp.uiobjects;

import java.util.Map;

/** 
 * The tool bar which is localy positionable.
 */
public class ToolBar extends ButtonBar
{
	private static final long serialVersionUID = 1760845294255499256L;
	
	public static final int LEFT=0;
	public static final int RIGHT=1;
	public static final int CENTER=2;
	
	/** The (x) position of the component in pixels. The value is not outputted 
	 * if undefined 
	 */
	public static final String ATTRIBUTE_LEFT 	= "left";
	/** The (y) position of the component in pixels. The value is not outputted 
	 * if undefined 
	 */
	public static final String ATTRIBUTE_TOP 	= "top";
	/** The (fixed (x)) width of the component in pixels. The value is not outputted if
	 * undefined 
	 */
	public static final String ATTRIBUTE_WIDTH	= "width";
	/** The (y) height of the component in pixels. The value is not outputted if
	 * undefined 
	 */
	public static final String ATTRIBUTE_HEIGHT	= "height";
	/** Whether the component can be dragged. The value is not outputted if
	 * undefined 
	 */
	public static final String ATTRIBUTE_DRAGABLE	= "dragable";

	public static String ORIENTATION = "orientation";
	public static String MAX_BUTTONS_PER_ROW = "maxbuttonsperrow";

	protected static final String tag = "tool-bar";

	public String getTag()
	{
		return tag;
	}
	
	/**
	 * Set the maximum number of buttons to be shown on the same line,<BR>.
	 * A value of 0 or less means no maximum. This means one row.
	 */
	public void setMaximumButtonsPerRow(int buttonsPerRow)
	{
		setAttribute(MAX_BUTTONS_PER_ROW, buttonsPerRow <= 0 ? null : String.valueOf(buttonsPerRow));
	}

	/**
	 * Get the maximum number of buttons to be shown on the same line,<BR>.
	 * Returns <code>Integer.MAX_VALUE</code> if no maximum is set.
	 */
	public int getMaximumButtonsPerRow()
	{
		String v = getAttribute(MAX_BUTTONS_PER_ROW);
		return v == null ? Integer.MAX_VALUE : Integer.parseInt(v);
	}
	
	/**
	 * @see nl.quarara.esp.uiobjects.UIObject#isModified()
	 */
	public boolean isModified()
	{
		if ( super.isModified() )
			return true;
		if ( uiObjects != null )
		{
			for ( int i = 0; i < uiObjects.size(); i++ )
			{
				if ( ((UIObject)uiObjects.get(i)).isModified() )
					return true;				
			}
		}
		return false;
	}

	/** 
	 * Set the (fixed (x)) width of the component in pixels. The value is not outputted if
	 * this method is not invoked. 
	 */
	public void setWidth(int width)
	{
		setAttribute(ATTRIBUTE_WIDTH, String.valueOf(width));
	}

	/** 
	 * Set the (y) height of the component in pixels. The value is not outputted if
	 * this method is not invoked. 
	 */
	public void setHeight(int height)
	{
		setAttribute(ATTRIBUTE_HEIGHT, String.valueOf(height));
	}
	
	/** 
	 * Set the (x) position of the component in pixels. The value is not outputted 
	 * if this method is not invoked.
	 */
	public void setLeft(int left)
	{
	   setAttribute(ATTRIBUTE_LEFT, String.valueOf(left));
	}
		
	/** 
	 * Set the (y) position of the component in pixels. The value is not outputted 
	 * if this method is not invoked.
	 */
	public void setTop(int top)
	{
	   setAttribute(ATTRIBUTE_TOP, String.valueOf(top));
	}
	
	/** 
	 * Set whether the component can be dragged. The value is not outputted 
	 * if this method is not invoked.
	 */
	public void setDragable(boolean dragable)
	{
	   setAttribute(ATTRIBUTE_DRAGABLE, String.valueOf(dragable));
	}
	
	/** 
	 * Returns whether the component can be dragged. 
	 */
	public boolean isDragable()
	{
	   return "true".equals(getAttribute(ATTRIBUTE_DRAGABLE));
	}
	/**
	 * Sets parameters for this button bar, left, top, ... Properties
	 *
	 * @see nl.quarara.esp.uiobjects.UIObject#updateField(java.util.Map)
	 */
	protected void updateField(Map parameterMap) throws Exception
	{
		String[] parm = (String[])parameterMap.get(getId() + "_" + ATTRIBUTE_LEFT);
		if ( parm != null && parm.length > 0 )
			setLeft(Integer.parseInt(parm[0]));

		parm = (String[])parameterMap.get(getId() + "_" + ATTRIBUTE_TOP);
		if ( parm != null && parm.length > 0 )
			setTop(Integer.parseInt(parm[0]));
		
		super.updateField(parameterMap);
	}

	public void addAction(Action action,String icon) {
		action.setIcon(icon);
		super.addAction(action);
	}
}
