/*
 * Base for named HTML templates; the description is kept only as an attribute, so its getter and
 * setter share that one store.
 */
package nl.quarara.esp.uiobjects;

public abstract class HTMLTemplate extends UIObject
{
	private static final long serialVersionUID = 4287855263798748485L;

	private static final String ATTRIBUTE_DESCRIPTION = "description";
	protected static final String tag = "html-template";	

	private String name;

	public HTMLTemplate(String name, String description)
	{
		super(name);
		this.name = name;
		setAttribute(ATTRIBUTE_DESCRIPTION, description);
	}

	public String getName()
	{
		return name;
	}

	/**
	 * Changes only this field; the name given to the superclass constructor stays as it was.
	 */
	public void setName(String name)
	{
		this.name = name;
	}
	
	public String getDescription()
	{
		return getAttribute(ATTRIBUTE_DESCRIPTION);
	}

	public void setDescription(String value)
	{
		setAttribute(ATTRIBUTE_DESCRIPTION, value);
	}

	public String getTag()
	{
		return tag;
	}

}
