package nl.quarara.esp.uiobjects;

/**
 * This supports render image tags
 */
public class Image extends UIObject
{
	private static final long serialVersionUID = 2357453112948979254L;
	protected static final String tag = "image";

	public static final String SRC = "src";

	/**
	 * Creates an image, without a source.
	 * The source should be set by generating the data url like this 'data:image/png;base64,'+base64url.<br> 
	 * e.g. <code>'data:image/png;base64,iVBORw0KGgo...'</code>
	 * @param labelcode
	 */
	public Image(String labelcode){
		super(labelcode);
	}

	/**
	 * @param labelcode
	 * @param source
	 */
	public Image(String labelcode, String source)
	{
		super(labelcode);
		setSource(source);
	}

    /**
	 * Set the width of the image
	 * @param width width of image
	 */
	public Image setWidth(String width)
	{
		setAttribute("width", width);
		return this;
	}

	/**
	 * @return the image width
	 */
	public String getWidth()
	{
		return getAttribute("width");
	}

	/**
	 * Set the height of the image
	 * @param height height of image
	 */
	public Image setHeight(String height)
	{
		setAttribute("height", height);
		return this;
	}

	/**
	 * @return the image height
	 */
	public String getHeight()
	{
		return getAttribute("height");
	}

	/**
	 * @param alignment the alignment for this image
	 * @return	this Image.
	 */
	public Image setAlignment(String alignment)
	{
		setAttribute("alignment", alignment);
		return this;
	}

	/**
	 * @return The alignment for this image.
	 */
	public String getAlignment()
	{
		return getAttribute("alignment");
	}

	/**
	 * Set the source for this image.
	 * @return This object.
	 */
	public Image setSource(String source)
	{
		setAttribute(SRC, source);
		return this;
	}

	/**
	 * @return the source
	 */
	public String getSource()
	{
		return getAttribute(SRC);
	}

	public void addAction(Action action)
	{
		addUIObject(action);
	}

	public String getTag()
	{
		return tag;
	}

	public Image setCSSClass(String cssClass)
	{
		setAttribute("class", cssClass);
		return this;
	}
	
	public String getCSSClass() 
	{
		return getAttribute("class");
	}
}
