package nl.quarara.esp.uiobjects;

public class HTMLPanel extends UIObject
{
	private static final long serialVersionUID = 1L;

	protected static final String tag = "html-panel";

	private static final String HTML = "html-content";

	public HTMLPanel(String html)
	{
		super();
		setAttribute(HTML, html);
	}

	public String getHTML()
	{
		return getAttribute(HTML);
	}

	/**
	 * Sets the html content of the panel.
	 * @param html
	 * @return this
	 */
	public HTMLPanel setHTML(String html)
	{
		setAttribute(HTML, html);
		return this;
	}

	/**
	 * Returns the height of the html panel  in pixels.
	 * Returns 0 if the height isn't set.
	 * @return the height
	 */
	public int getHeight()
	{
		String height = getAttribute("height");
		return height == null ? 0 : Integer.parseInt(height);
		
	}

	/**
	 * Sets the height of the html panel in pixels.
	 * @param height
	 * @return this
	 */
	public HTMLPanel setHeight(int height)
	{
		setAttribute("height", String.valueOf(height));
		return this;
	}

	/**
	 * Returns the width of the html panel  in pixels.
	 * Returns 0 if the width isn't set.
	 * @return the width
	 */
	public int getWidth()
	{
		String width = getAttribute("width");
		return width == null ? 0 : Integer.parseInt(width);
		
	}

	/**
	 * Sets the width of the html panel in pixels.
	 * @param width
	 * @return this
	 */
	public HTMLPanel setWidth(int width)
	{
		setAttribute("width", String.valueOf(width));
		return this;
	}

	public String getTag()
	{
		return tag;
	}

}
