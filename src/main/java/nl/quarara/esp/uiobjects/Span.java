package nl.quarara.esp.uiobjects;

/**
 * A span around another UIObject with a css class.
 * 
 * XML:
<span class="XX">some other uiobjects</span>
 */
public class Span extends UIObject 
{
	/** Serialver UID for java objects. */
	private static final long serialVersionUID = -5139064280434157924L;
	
	private static final String TAG = "span";

	public Span(UIObject obj, String cssClass)
	{

		setAttribute("class", cssClass);
		super.addUIObject(obj);
	}

	/* (non-Javadoc)
	 * @see nl.quarara.esp.uiobjects.UIObject#getTag()
	 */
	public String getTag()
	{
		return TAG;
	}
}
