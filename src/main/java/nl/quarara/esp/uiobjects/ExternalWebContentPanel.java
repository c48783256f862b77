package nl.quarara.esp.uiobjects;

/**
 * <p>
 * ExternalWebContentPanel
 * </p>
 * <p>
 * Use this function to show external web page as an iFrame inside the web ui.
 * </p>
 */
public class ExternalWebContentPanel extends UIObject
{

	private static final long serialVersionUID = 1L;

	/**
	 * The default tag.
	 */
	protected static final String tag = "iFrame"; //$NON-NLS-1$

	private static final String URL = "url";
	private static final String ATTRIBUTE_SCROLL = "scroll";
	private static final String ATTRIBUTE_BORDER = "border";

	/**
	 * Instantiates a new external web content panel.
	 * 
	 * @param url
	 *            the url which represents the source to be shown in this ExternalWebContentPanel.
	 */
	public ExternalWebContentPanel(String url)
	{
		setAttribute(URL, url);
	}

	/**
	 * @see nl.quarara.esp.uiobjects.UIObject#getTag()
	 */
	public String getTag()
	{
		return tag;
	}

	/**
	 * @return the url which represents the external web content shown in this component.
	 */
	public String getURL()
	{
		return getAttribute(URL);
	}

	/**
	 * sets if the external web content shown in this component has a visble border or not.
	 * 
	 * @return this ExternalWebContentPanel
	 */
	public ExternalWebContentPanel setShowBorder(boolean border)
	{
		setAttribute(ATTRIBUTE_BORDER, String.valueOf(border));
		return this;
	}

	/**
	 * @return <code>Boolean.TRUE</code> when the external web content shown in this component has a
	 *         visble border,
	 *         <code>Boolean.FALSE</code> when it does not has a visble border and
	 *         <code>null</code> when it is not defined if this component has a visible border.
	 */
	public Boolean getShowBorder()
	{
		String showBorder = getAttribute(ATTRIBUTE_BORDER);
		return showBorder == null ? null : "true".equals(showBorder) ? Boolean.TRUE : Boolean.FALSE;
	}

	/**
	 * sets if the external web content shown in this component has a visibe scrollbar or not.
	 * 
	 * @return this ExternalWebContentPanel
	 */
	public ExternalWebContentPanel setShowScrollBar(boolean showScrollBar)
	{
		setAttribute(ATTRIBUTE_SCROLL, String.valueOf(showScrollBar));
		return this;
	}

	/**
	 * @return <code>Boolean.TRUE</code> when the external web content shown in this component has a
	 *         visble scrollbar,
	 *         <code>Boolean.FALSE</code> when it does not has a visble scrollbar and
	 *         <code>null</code> when it is not defined if this component has a visible scrollbar.
	 */
	public Boolean getShowScrollBar()
	{
		String showScrollBar = getAttribute(ATTRIBUTE_SCROLL);
		return showScrollBar == null ? null : "true".equals(showScrollBar) ? Boolean.TRUE : Boolean.FALSE;
	}

	/**
	 * @return the height of this external web content panel.
	 */
	public int getHeight()
	{
		String height = getAttribute("height");
		return height == null ? 0 : Integer.parseInt(height);
	}

	/**
	 * sets the height of this external web content panel.
	 * 
	 * @return this ExternalWebContentPanel
	 */
	public ExternalWebContentPanel setHeight(int height)
	{
		setAttribute("height", String.valueOf(height));
		return this;
	}

	/**
	 * @return the width of this external web content panel.
	 */
	public int getWidth()
	{
		String width = getAttribute("width");
		return width == null ? 0 : Integer.parseInt(width);
	}

	/**
	 * 
	 * @param width
	 *            of this external web content panel.
	 * @return this ExternalWebContentPanel
	 */
	public ExternalWebContentPanel setWidth(int width)
	{
		setAttribute("width", String.valueOf(width));
		return this;
	}

}
