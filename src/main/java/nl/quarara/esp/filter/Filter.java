package nl.quarara.esp.filter;

import java.io.Serializable;

/**
 * A text replacement applied to a page template (website mode): oldValue (up to
 * selectUntil, when not empty) becomes newValue, except where an exclude matches.
 */
public class Filter implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String oldValue;

	private String selectUntil;

	private String newValue;

	private String[] excludes;

	public String getOldValue()
	{
		return oldValue;
	}

	public void setOldValue(String oldValue)
	{
		this.oldValue = oldValue;
	}

	public String getSelectUntil()
	{
		return selectUntil;
	}

	public void setSelectUntil(String selectUntil)
	{
		this.selectUntil = selectUntil;
	}

	public String getNewValue()
	{
		return newValue;
	}

	public void setNewValue(String newValue)
	{
		this.newValue = newValue;
	}

	public String[] getExcludes()
	{
		return excludes;
	}

	public void setExcludes(String[] excludes)
	{
		this.excludes = excludes;
	}
}
