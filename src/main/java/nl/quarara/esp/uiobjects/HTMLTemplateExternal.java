/*
 * Template that points to its markup by URL instead of holding it; setUrl returns this for
 * chaining.
 */
package nl.quarara.esp.uiobjects;

public class HTMLTemplateExternal extends HTMLTemplate
{
	private String  url;
	
	public HTMLTemplateExternal(String name, String description)
	{
		super(name, description);
	}

	public String getUrl()
	{
		return url;
	}
	
	public HTMLTemplateExternal setUrl(String url)
	{
		this.url = url;
		return this;
	}

}
