/*
 * Error dialogs that use the error.png icon, with the close button first under the default label
 * and no other buttons, so that button is the default; the title defaults to "error" and the width
 * to 300.
 */
package nl.quarara.esp.uiobjects;

/**
 * <p>
 * ErrorWindow: standard dialog window for usage with Pages
 * </p>
 */
public class ErrorWindow extends DialogWindow
{

	private static final long serialVersionUID = 1L;

	public ErrorWindow(String message)
	{
		super("error", "error.png", message, true, null, true, null, (short) 300);
	}

	public ErrorWindow(String windowTitle, String message)
	{
		super(windowTitle, "error.png", message, true, null, true, null, (short) 300);
	}

	public ErrorWindow(String message, short width)
	{
		super("error", "error.png", message, true, null, true, null, width);
	}

	public ErrorWindow(String windowTitle, String message, short width)
	{
		super(windowTitle, "error.png", message, true, null, true, null, width);
	}
}
