package nl.quarara.esp.uiobjects;

import java.util.ArrayList;

import nl.quarara.esp.layout.ESPGridLayout;

/**
 * <p>
 * FieldGroup: group of input fields
 * </p>
 * <p>
 * Use this function to group similar items in the same field group and with the same column width
 * or with special column widths.
 * <p>
 */

public class FieldGroup extends UIObject
{
	private static final long serialVersionUID = -2863267445352289097L;

	/** Indicate this UIObject's XML Tag */
	protected static final String tag = "field-group";

	/** Indicate the not-visible attribute of this fieldgroup. */
	public static final String ATTRIBUTE_NOT_VISIBLE = "concealed";

	/** Indicate the colwidth_1 attribute of this fieldgroup. */
	public static final String ATTRIBUTE_COLWIDTH_1 = "colwidth_1";

	/** Indicate the colwidth_2 attribute of this fieldgroup. */
	public static final String ATTRIBUTE_COLWIDTH_2 = "colwidth_2";

	/** Indicate the force-border attribute of this fieldgroup. */
	public static final String ATTRIBUTE_FORCE_BORDER = "force-border";

	/**
	 * Constructor FieldGroup.
	 */
	public FieldGroup()
	{
		// The no-argument and label constructors start visible with a forced border.
		makeInvisible(false);
		forceBorder(true);
	}

	/**
	 * Constructor FieldGroup with a predefined label
	 *
	 * @param label
	 *            the label
	 */
	public FieldGroup(String label)
	{
		super(label);
		makeInvisible(false);
		forceBorder(true);
	}

	/**
	 * Constructor FieldGroup with a predefined label
	 *
	 * @param label
	 *            the label
	 * @param column_1
	 *            column 1 width
	 * @param column_2
	 *            column 2 width
	 */
	public FieldGroup(String label, int column_1, int column_2)
	{
		super(label);
		// A width of zero or less leaves that column attribute unset.
		if (column_1 > 0)
		{
			setAttribute(ATTRIBUTE_COLWIDTH_1, String.valueOf(column_1));
		}
		if (column_2 > 0)
		{
			setAttribute(ATTRIBUTE_COLWIDTH_2, String.valueOf(column_2));
		}
		// This constructor does not call forceBorder, so force-border stays unset.
		makeInvisible(false);
	}

	/**
	 * @see nl.quarara.esp.uiobjects.UIObject#getTag()
	 */
	public String getTag()
	{
		return tag;
	}

	/**
	 * Add Field to this fieldgroup.
	 */
	public void add(InputComponent field)
	{
		this.addUIObject(field);
	}

	/**
	 * Add Field to this fieldgroup.
	 */
	public void add(Field field)
	{
		this.addUIObject(field);
	}

	/**
	 * Add OutputField as a child
	 * 
	 * @param field
	 *            OutputField
	 */
	public void add(OutputField field)
	{
		this.addUIObject(field);
	}

	/**
	 * Add TextArea to this fieldgroup.
	 */
	public void add(TextArea field)
	{
		this.addUIObject(field);
	}

	/**
	 * Add ComboBox to this fieldgroup.
	 */
	public void add(ComboBox field)
	{
		this.addUIObject(field);
	}

	/**
	 * Add CheckBox to this fieldgroup.
	 */
	public void add(CheckBox field)
	{
		this.addUIObject(field);
	}

	/**
	 * Add a radiogroup. And not a radiobutton only!
	 */
	public void add(RadioGroup group)
	{
		this.addUIObject(group);
	}

	/**
	 * add a gridlayout to the fieldgroup
	 * 
	 * @param gridLayout
	 *            instance
	 */
	public void add(ESPGridLayout gridLayout)
	{
		this.addUIObject(gridLayout);
	}

	/**
	 * Add image to fieldgroup
	 * 
	 * @param image
	 *            the image
	 */
	public void add(Image image)
	{
		this.addUIObject(image);
	}

	/**
	 * Add fieldgroup to fieldgroup
	 * 
	 * @param fg
	 *            the fieldgroup
	 */
	public void add(FieldGroup fg)
	{
		this.addUIObject(fg);
	}

	/**
	 * Add table to fieldgroup
	 * 
	 * @param table
	 *            the table
	 */
	public void add(Table table)
	{
		this.addUIObject(table);
	}

	/**
	 * Add FloatBar to fieldgroup
	 * 
	 * @param fb
	 *            FloatBar
	 */
	public void add(FloatBar fb)
	{
		this.addUIObject(fb);
	}

	/**
	 * Set Hidden
	 * 
	 * @param isHidden
	 *            true or false
	 * @see #makeInvisible(boolean)
	 */
	public void setHidden(boolean isHidden)
	{
		// This writes the same "concealed" attribute as makeInvisible, so the two setters are
		// interchangeable.
		setAttribute(ATTRIBUTE_NOT_VISIBLE, String.valueOf(isHidden));
	}

	/**
	 * Make this fielgroup not visible
	 * 
	 * @param isHidden
	 *            When true if will NOT be visible!
	 */
	public void makeInvisible(boolean isHidden)
	{
		setAttribute(ATTRIBUTE_NOT_VISIBLE, String.valueOf(isHidden));
	}

	/**
	 * Check if this fieldgroup is Hidden
	 * 
	 * @return <code>true</code> if hidden, <code>false</code> if visible
	 */
	public boolean isHidden()
	{
		String attr = getAttribute(ATTRIBUTE_NOT_VISIBLE);
		// A missing attribute reads as hidden. Every constructor shown sets it to false.
		if (attr == null)
		{
			return true;
		}
		return (attr.equals("true"));
	}

	/**
	 * Is inisible
	 */
	public boolean isInvisible()
	{
		// This reads the same attribute as isHidden and gives the same result.
		String attr = getAttribute(ATTRIBUTE_NOT_VISIBLE);
		if (attr == null)
		{
			return true;
		}
		return (attr.equals("true"));
	}

	/**
	 * Force a border around this fieldgroup
	 * 
	 * @param force
	 *            true to force the border
	 */
	public void forceBorder(boolean force)
	{
		this.setAttribute(ATTRIBUTE_FORCE_BORDER, String.valueOf(force));
	}
	
	/**
	 * Every path returns true, so the group always reports itself modified and is rendered.
	 */
	public boolean isModified()
	{
		if(super.isModified())
		{
			return true;
		}
		
		ArrayList uiobjects = getUIObjects();
		for(int i=0;i<uiobjects.size();i++)
		{
			Object o = uiobjects.get(i);
			if(o instanceof InputComponent)
			{
				if(((InputComponent)o).renderParent())
				{
					return true;
				}
			}
			
		}
		//used to render this fieldgroup even when empty.
		return true;
	}

	/**
	 * Set the label width of this field group in units
	 *
	 * @param width in units
	 */
	public void setLabelWidth(int width)
	{
		// This writes the same key as ATTRIBUTE_COLWIDTH_1, so it replaces any column width given
		// to the constructor.
		setAttribute("colwidth_1", String.valueOf(width));
	}

	/**
	 * Get the label width of this field group in units
	 * 
	 * @return int with label width in units
	 */
	public int getLabelWidth()
	{
		String attr = getAttribute("colwidth_1");
		if (attr == null)
		{
			return 0;
		}
		// A stored value that is not an integer makes parseInt throw NumberFormatException.
		return Integer.parseInt(attr);
	}
}
