package nl.quarara.esp.uiobjects;

/**
 * ConfirmationWindow asks the end user a yes/no question. "yes" closes the window and executes the given action,
 * "no" only closes the window.
 */
public class ConfirmationWindow extends DialogWindow {

	private static final long serialVersionUID = -2967218418733130511L;

	public ConfirmationWindow(String message, Action onYes) {
		this("confirmation", message, onYes);
	}

	public ConfirmationWindow(String title, String message, Action onYes) {
		this(title, message, onYes, (short) 300);
	}

	public ConfirmationWindow(String title, String message, Action onYes, short width) {
		super(title, "question.png", message, true, "no", false, new Action[] { (Action) onYes.setLabel("yes") }, width);
	}
}
