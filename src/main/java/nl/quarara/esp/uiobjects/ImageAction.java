/*
 * Action rendered as an image with a label whose position defaults to bottom and an optional font
 * size, both kept as attributes; setters return this for chaining.
 */
package nl.quarara.esp.uiobjects;

/**
 * An action associated with this object
 */
public class ImageAction extends Action
{
	private static final long serialVersionUID = -1712134728685565349L;
	protected static final String tag = "image-action";
	public static final String ATTRIBUTE_LABEL_POSITION = "label-position";
	public static final String ATTRIBUTE_FONT_SIZE = "font-size";

	public ImageAction(){
		super();
		setLabelPosition("bottom");
	}

	public ImageAction(String labelcode)
	{
		this();
		setLabel(labelcode);
		setLabelPosition("bottom");
	}

	public ImageAction(String labelcode, String labelPosition)
	{
		// Chains through the one-argument constructor, which sets bottom twice, so the position
		// given here is the one that remains.
		this(labelcode);
		setLabelPosition(labelPosition);
	}

  public ImageAction(String labelcode, String labelPosition, String type)
  {
    this(labelcode, labelPosition);
    setType(type);
  }

	public String getTag()
	{
		return tag;
	}

	public ImageAction setLabelPosition(String position)
	{
		setAttribute(ATTRIBUTE_LABEL_POSITION, position);
		return this;
	}

	public String getLabelPosition()
	{
		return getAttribute(ATTRIBUTE_LABEL_POSITION);
	}

	public ImageAction setFontSize(int size)
	{
		setAttribute(ATTRIBUTE_FONT_SIZE, String.valueOf(size));
		return this;
	}

	/**
	 * Returns the size as stored text, e.g. 12 for setFontSize(12).
	 */
	public String getFontSize()
	{
		return getAttribute(ATTRIBUTE_FONT_SIZE);
	}
}
