package nl.quarara.esp.uiobjects;

/**
 * <p>
 * DownloadAction is very similar to a regular button click on a Field, but in the client the
 * request SHOULD NOT yield any value. A responsetype of download will be preset.<br>
 * </p>
 */
public class DownloadAction extends Action
{

	private static final long serialVersionUID = 8846553148301943912L;

	/**
	 * Constructor
	 */
	public DownloadAction()
	{
		super();
		setChildElement("download", "true");
	}

	/**
	 * Constructor
	 */
	public DownloadAction(String label)
	{
		super(label);
		setChildElement("download", "true");
	}

	/**
	 * Constructor
	 */
	public DownloadAction(String label, Class page, String action)
	{
		super(label, page, action);
		setChildElement("download", "true");
	}

	/**
	 * Constructor
	 */
	public DownloadAction(String label, String type)
	{
		super(label, type);
		setChildElement("download", "true");
	}

	/**
	 * Constructor
	 */
	public DownloadAction(String label, String type, String name)
	{
		super(label, type, name);
		setChildElement("download", "true");
	}

	/**
	 * Constructor
	 */
	public DownloadAction(String label, String type, String name, String page, String action)
	{
		super(label, type, name, page, action);
		setChildElement("download", "true");
	}

	/**
	 * Constructor
	 */
	public DownloadAction(String label, String type, String name, Class page, String action)
	{
		super(label, type, name, page.getName(), action);
		setChildElement("download", "true");
	}

}
