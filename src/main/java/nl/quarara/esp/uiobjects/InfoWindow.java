package nl.quarara.esp.uiobjects;

public class InfoWindow extends DialogWindow
{
	private static final long serialVersionUID = -1393902064210713761L;

	//	Specialication of DialogWindow
	
	/**
	 * Create an InfoWindow with the given message
	 */	
	public InfoWindow(String message)
	{
		super("info", "info.png", message, true, null, true, null, (short) 300);
	}
	
	/**
	 * Create an InfoWindow with the given title and message
	 */
	public InfoWindow(String windowTitle, String message)
	{
		super(windowTitle, "info.png", message, true,null, true, null, (short)300);
	}

	/**
	 * Create and InfoWindow with the given message and width
	 */	
	public InfoWindow(String message, short width)
	{
		super("info", "info.png", message, true, null, true, null, width);
	}

	/**
	 * Create an InfoWindow with the given title, message and width
	 */
	public InfoWindow(String windowTitle, String message, short width)
	{
		super(windowTitle, "info.png", message, true,null, true, null, width);
	}

}
