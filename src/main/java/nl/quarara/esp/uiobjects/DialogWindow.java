/*
 * Builds a dialog window from a title, icon, message and a bar of buttons, placed 30% from the top
 * and roughly centred for the given width. The main constructor lays out an icon, a message label
 * and a button bar in a grid. createButtonBar orders the close button and the extra buttons and
 * chooses a default button. Each extra button is wrapped so the window closes before its own
 * action runs.
 */
package nl.quarara.esp.uiobjects;

import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.layout.ESPGridLayout;
import nl.quarara.esp.layout.ESPGridLayoutConstraints;

/**
 * <p>
 * Title: DialogWindow
 * </p>
 * <p>
 * Description: standard dialog window for usage with Pages
 * </p>
 */

public class DialogWindow extends Window
{
	private static final long serialVersionUID = 1L;
	/**
	 * Read each time the message label's help id is requested, so setHelpEnabled takes effect even
	 * after construction; while false the label reports no help id.
	 */
	private boolean helpEnabled;

	public DialogWindow(String title, String icon, String message, boolean okAction, boolean closeAction, String closeActionLabel, short width)
	{
		// When okAction is set, one OK action that only returns true is passed as the single extra
		// button, and the close button goes after it; because extra buttons are rewrapped,
		// pressing OK closes the window.
		this(title, icon, message, closeAction, closeActionLabel, false, okAction ? new Action[] { 
			new Action("OK")
			{
				private static final long serialVersionUID = 1L;

				public boolean execute(DataObject object) throws Exception
				{
					return true;
				}
			}
		} : null, width);
	}

	public DialogWindow(String title, String icon, String message, boolean closeAction, String closeActionLabel, boolean closeActionFirst, Action[] extraButtons, short width)
	{
		setLabel(title);
		String top = "30%";
		// Integer arithmetic: a width of 300 gives 300 / 20 = 15, so left becomes "35%".
		String left = (50 - (width / 20)) + "%";
		setTop(top);
		setLeft(left);
		setZIndex("99999");

		ESPGridLayout bodyGrid = new ESPGridLayout();
		short column1 = 60;
		// The second column takes what is left after the 60-unit icon column and 20 more units; a
		// width of 300 gives 220.
		short column2 = (short) (width - (column1 + 20));
		bodyGrid.setColumnWidths(new short[] { column1, column2 });
		bodyGrid.setRowHeights(new short[] { 80 });

		bodyGrid.add(new Image(title, icon).setWidth("35px"), 0, 0, 1, 1, ESPGridLayoutConstraints.GRID_FILL_NONE, ESPGridLayoutConstraints.GRID_ANCHOR_CENTER);

		// show message
		bodyGrid.add(new Label(message)
		{

			private static final long serialVersionUID = 1L;

			public String getHelpId()
			{

				return helpEnabled ? super.getHelpId() : null;
			}
		}, 0, 1, 1, 1, ESPGridLayoutConstraints.GRID_FILL_NONE, ESPGridLayoutConstraints.GRID_ANCHOR_WEST);

		// add button bar
		bodyGrid.add(createButtonBar(closeAction, closeActionLabel, closeActionFirst, extraButtons), 1, 0, 1, 2, ESPGridLayoutConstraints.GRID_FILL_NONE,
				ESPGridLayoutConstraints.GRID_ANCHOR_SOUTHWEST);
		addUIObject(bodyGrid);
	}

	/**
	 * Returns a right-floating bar in which the close button, when requested, comes first or last,
	 * and the extra buttons keep their array order. The close button is made default only when no
	 * extra button has defaction "true". With addCloseAction false this method marks no default,
	 * though rewrapped extra buttons keep their own default flag.
	 */
	protected FloatBar createButtonBar(boolean addCloseAction, String closeActionLabel, boolean closeActionFirst, Action[] extraButtons)
	{
		FloatBar bar = new FloatBar("right");
		Action closeAction = null;
		boolean defaultButtonSet = false;
		// close action goes on top
		if (addCloseAction && closeActionFirst)
		{
			bar.addAction(closeAction = createCloseAction(closeActionLabel == null ? "close" : closeActionLabel));
		}

		// add other buttons
		if (extraButtons != null)
		{
			for (int i = 0; i < extraButtons.length; i++)
			{
				bar.addAction(rewrapAction(extraButtons[i]));
				if (addCloseAction && !defaultButtonSet && isDefaultAction(extraButtons[i]))
				{
					defaultButtonSet = true;
				}
			}
		}

		// close action at end or at top?
		if (addCloseAction && !closeActionFirst)
		{
			bar.addAction(closeAction = createCloseAction(closeActionLabel == null ? "close" : closeActionLabel));
		}
		// set default if no other default is set
		if (closeAction != null && !defaultButtonSet)
		{
			closeAction.setDefault(true);
		}
		return bar;
	}

	protected Action createCloseAction(String label)
	{
		return new Action(label)
		{
			private static final long serialVersionUID = 1L;

			public boolean execute(DataObject object) throws Exception
			{
				// Closes this dialog and reports success.
				closeWindow(object);
				return true;
			}
		};
	}

	/**
	 * Wraps the action so that the dialog window is closed before the action is executed.
	 *
	 * @param action the action to wrap
	 * @return the wrapped action
	 */
	protected Action rewrapAction(final Action action)
	{
		// The copy is built from the original's language code and takes over its type, page id (as
		// adapter), method, download flag and default flag. Its execute closes the window first
		// and then returns the original's result, so the window is closed even when that action
		// throws or returns false.
		Action rewrappedAction = new Action(action.getLanguageCode())
		{
			private static final long serialVersionUID = 1L;

			public boolean execute(DataObject object) throws Exception
			{
				closeWindow(object);
				return action.execute(object);
			}
		};
		rewrappedAction.setType(action.getType());
		if (action.getPageid() != null)
		{
			rewrappedAction.setAdapter(action.getPageid());
		}
		if (action.getMethod() != null)
		{
			rewrappedAction.setMethod(action.getMethod());
		}
		if (action.isDownloadAction())
		{
			rewrappedAction.setIsDownloadAction(true);
		}
		if (isDefaultAction(action))
		{
			rewrappedAction.setDefault(true);
		}
		return rewrappedAction;
	}

	private boolean isDefaultAction(Action action)
	{
		// An action counts as default only when its defaction attribute is exactly the string
		// "true".
		return ("true".equals(action.getAttribute("defaction")));
	}

	public void setHelpEnabled(boolean helpEnabled)
	{
		this.helpEnabled = helpEnabled;
	}
}
