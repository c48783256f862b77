/*
 * Template whose markup is held inline as a string; setContent returns the same object so calls
 * can be chained after construction.
 */
package nl.quarara.esp.uiobjects;

public class HTMLTemplateContent extends HTMLTemplate
{
	private static final long serialVersionUID = -4891278813163190671L;

	public String content;
	
	public HTMLTemplateContent(String name, String description)
	{
		super(name, description);
	}

	public String getContent()
	{
		return content;
	}
	
	public HTMLTemplateContent setContent(String content)
	{
		this.content = content;
		return this;
	}

}
