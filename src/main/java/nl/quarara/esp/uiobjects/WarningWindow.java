package nl.quarara.esp.uiobjects;

/**
 * WarningWindow has as purpose that it contains a warning message to be shown to
 * the end user.
 *
 */
public class WarningWindow extends DialogWindow {

    private static final long serialVersionUID = 243640125926841245L;

	/**
	 * Construct WarningWindow with the specified text
	 * message.
	 * 
	 * @param message the message string displayed to the user.
	 */
	public WarningWindow(String message) {
		super("warning", "warning.png", message, true, false, null, (short) 300);
	}

	/**
	 * Construct WarningWindow with the specified title the WarningWindow
	 * and the specified text message.
	 * 
	 * @param title the title of the WarningWindow.
	 * @param message the message string displayed to the user.
	 */
	public WarningWindow(String title, String message) {
		super(title, "warning.png", message, true, false, null, (short) 300);
	}

    /**
     * Construct WarningWindow with the specified text
     * message.
     * 
     * @param message the message string displayed to the user.
     * @param width the width of the window
     * NOTE: Width functionality has been abandoned
     */
    public WarningWindow(String message, short width) {
        super("warning", "warning.png", message, true, false, null, (short) 300);
    }

    /**
     * @param title the title of the WarningWindow.
     * @param message the message string displayed to the user.
     * @param width the width of the window
     * NOTE: Width functionality has been abandoned
     */
    public WarningWindow(String title, String message, short width) {
        super(title, "warning.png", message, true, false, null, (short) 300);
    }

}
