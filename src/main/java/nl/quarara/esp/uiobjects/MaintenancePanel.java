/*
 * Implements a maintenance panel in which a user browses a table of objects and creates, views,
 * edits and deletes them. Each step is a screen that either replaces the panel's children or, with
 * windows enabled, opens in a floating window above the table. Buttons and context-menu entries
 * are inner Action or ContextAction objects that carry an action code and call back into
 * handleAction, which switches screens and records the screen name. The Editor supplies the
 * create, update and details screens, checks permissions per object, reads back created or updated
 * objects and deletes objects. Button bars, headers and context actions are built lazily and
 * cached, and setters that change their content clear the caches. A ScreenState is stored per
 * screen name, so an HTML client gets its state back when it returns to a screen.
 */
package nl.quarara.esp.uiobjects;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import nl.quarara.esp.adapter.ScreenState;
import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.dataobject.HTMLDataObject;
import nl.quarara.esp.servlet.ESPSessionContext;
import nl.quarara.esp.servlet.ESPTranslationContext;
import nl.quarara.esp.util.Editor;
import nl.quarara.esp.util.TableRowModifier;
import nl.quarara.vegas.persistence.BusinessObject;
import nl.quarara.vegas.persistence.exception.DeletedException;

/**
 * Its children are rebuilt with clearPanel and addUIObject on every screen change, and the first
 * request for its content builds the main screen through init.
 */
public class MaintenancePanel extends UIObject
{
	private static final long serialVersionUID = 650997448216772215L;
	/**
	 * Tag name returned by getTag.
	 */
	protected static final String tag = "panel";

	public static final String ATTRIBUTE_FORCE_BORDER = "force-border";

	/**
	 * Action codes carried by InnerAction and InnerContextAction and dispatched in handleAction.
	 * ACTION_EDIT opens the update or details screen for the clicked row, depending on
	 * permissions, while ACTION_MULTIPLE_EDIT opens the first selected object.
	 */
	protected static final int ACTION_BACK = 0;
	protected static final int ACTION_ADD = 1;
	protected static final int ACTION_CREATE = 2;
	protected static final int ACTION_EDIT = 3;
	protected static final int ACTION_UPDATE = 4;
	protected static final int ACTION_DELETE = 5;
	protected static final int ACTION_MULTIPLE_DELETE = 6;
	protected static final int ACTION_DELETE_SELECTION = 7;
	protected static final int ACTION_MULTIPLE_EDIT = 8;
	protected static final int ACTION_CANCEL = 9;

	/**
	 * Template keys for the screen headers; each is both a key of the headers map and the label
	 * template of the Header built for it.
	 */
	protected static final String KEY_HEADER_MAIN = "tmp-maintenance-header-main";
	protected static final String KEY_HEADER_DETAILS = "tmp-maintenance-header-details";
	protected static final String KEY_HEADER_EDIT = "tmp-maintenance-header-edit";
	protected static final String KEY_HEADER_CREATE = "tmp-maintenance-header-create";
	protected static final String KEY_HEADER_DELETE_CONFIRMATION = "tmp-maintenance-header-delete-confirmation";

	/**
	 * Class-name prefix of Table's nested classes, used to recognise the context-menu items the
	 * table placed at the head of its own menu.
	 */
	private static final String tableInnerClassPrefix = Table.class.getName() + "$";

	/**
	 * Screen names stored in currentScreen and used as keys of screenStates; handleAction falls
	 * back to MAIN_SCREEN when a branch opens no other screen.
	 */
	public static final String MAIN_SCREEN = "main";
	public static final String CREATE_SCREEN = "create";
	public static final String DETAILS_SCREEN = "details";
	public static final String UPDATE_SCREEN = "update";
	public static final String CONFIRM_SCREEN = "confirm";

	/**
	 * Label keys of the standard buttons.
	 */
	public static final String ACTION_ADD_LABEL = "button-add";
	public static final String ACTION_CREATE_LABEL = "button-create";
	public static final String ACTION_EDIT_LABEL = "button-edit";
	public static final String ACTION_UPDATE_LABEL = "button-update";
	public static final String ACTION_DELETE_LABEL = "button-delete";
	public static final String ACTION_CANCEL_LABEL = "button-cancel";
	public static final String ACTION_BACK_LABEL = "button-back";



	/**
	 * Action supplied by the caller. It is added to the main bar, and to the other bars only when
	 * windows are off.
	 */
	private Action close;

	private Action cancel;
	private Action back;

	/**
	 * Cached bars and the table context menu. Setters set bars back to null so the next getter
	 * rebuilds them with the current flags.
	 */
	private FloatBar mainBar;
	private FloatBar editBar;
	private FloatBar createBar;
	private FloatBar deleteBar;
	private ContextMenu mainTableContextMenu;

	/**
	 * Registered extensions: the selection ones become main-bar buttons, the object ones become
	 * entries of the table's context menu.
	 */
	private ArrayList selectionUpdateExtensions;
	private ArrayList objectUpdateExtensions;
	private ArrayList selectionMaintenanceExtensions;
	private ArrayList objectMaintenanceExtensions;

	private ArrayList extraMainBarActions;
	private ArrayList extraEditBarActions;
	private ArrayList extraCreateBarActions;
	/**
	 * Header per template key, filled lazily by getHeader or replaced by the setHeaderFor methods.
	 */
	private HashMap headers = new HashMap();
	/**
	 * Screen component obtained from the Editor for the create, update or details screen; the
	 * Editor later reads the created or updated object back from it.
	 */
	private UIObject activeScreen;

	/**
	 * Object shown on the edit or details screen. It is set from the clicked row, the row's
	 * context menu or the first selected object, and displayMainScreen clears it.
	 */
	private Object activeObject;
	private Window activeWindow;
	private CommonTable table;
	/**
	 * Table shown on a confirmation screen; deleteSelection and the confirm button built by
	 * UpdateInnerAction read its selection or collection.
	 */
	private CollectionTable confirmationTable;

	private UIObject mainTopPanel;
	private Editor editor;
	private String textCodeSingleObject;
	private String textCodeMultipleObjects;
	private boolean detailsEnabled = true;
	private boolean editEnabled = true;
	private boolean useWindows = false;
	private boolean deleteEnabled = true;
	private boolean createEnabled = true;
	private boolean deleteConfirmationEditable = true;
	private boolean showMultipleDeletionConfirmationScreen = true;
	private boolean initialized = false;
	private boolean showLastPageAfterCreate = false;
	/**
	 * Read from the session configuration when the panel is created; InnerAction sets its icon
	 * only when this is true.
	 */
	private boolean displayDefaultButtonBarIcons = ESPSessionContext.getConfiguration().displayDefaultButtonBarIcons();
	/**
	 * Stored ScreenState per screen name; see updateHTMLScreenState.
	 */
	private HashMap screenStates = new HashMap(4, 1f);
	/**
	 * Stays empty until init sets it to MAIN_SCREEN.
	 */
	private String currentScreen = "";

	/**
	 * Data object of the request being handled, set at the start of handleAction and of the inner
	 * execute methods and set back to null when they finish normally. addWindow and closeWindow
	 * use it, so window changes must happen inside such a call. It is transient, so it is not
	 * serialized with the panel.
	 */
	private transient DataObject dataObject;

	/**
	 * Context actions created once and shared, so the same instance is added to the menu of every
	 * row.
	 */
	private ContextAction addContextAction;
	private ContextAction editContextAction;
	private ContextAction detailsContextAction;
	private ContextAction deleteContextAction;

	/**
	 * Stores the collaborators and installs a row modifier that decorates each table row as it is
	 * built, then reloads the page so the rows already on it are decorated too. A row gets an
	 * ACTION_EDIT row action only if the table has no row action of its own and the object may be
	 * edited or viewed. Its context menu gains edit (or else details) and a delete entry with a
	 * confirmation message, each subject to its enabled flag and the Editor's permission for that
	 * object. A separator divides these from items the row's menu already held.
	 */
	public MaintenancePanel(Class clss, String _textCodeSingleObject, String _textCodeMultipleObjects, CommonTable _table, Editor _editor, Action close) throws Exception
	{
		this.textCodeSingleObject = _textCodeSingleObject;
		this.textCodeMultipleObjects = _textCodeMultipleObjects;
		this.table = _table;
		this.editor = _editor;
		this.close = close;
		table.addTableRowModifier(new TableRowModifier()
		{
			@Override
			public void modify(TableRow row) throws Exception
			{
				Object object = row.getObject();
				if (table.getRowAction() == null && ((editEnabled && editor.allowEdit(object)) || (detailsEnabled && editor.allowDetails(object))))
				{
					InnerRowAction action = new InnerRowAction(ACTION_EDIT);
					action.putObject("jBJCTSTjSQL", object);
					action.putObject("jRWSTjSQL", row);
					row.add(action);
				}
				ContextMenu menu = row.getContextMenu();
				if (menu == null)
				{
					menu = new ContextMenu();
					row.setContextMenu(menu);
				}
				else
				{
					menu.addContextMenuItem(new Separator());
				}
				if (editEnabled && editor.allowEdit(object))
				{
					menu.addContextMenuItem(getEditContextAction());
				}
				else if (detailsEnabled && editor.allowDetails(object))
				{
					menu.addContextMenuItem(getDetailsContextAction());
				}
				if (deleteEnabled && editor.allowDelete(object))
				{
					menu.addContextMenuItem((ContextAction) getDeleteContextAction().setConfirmationMessage("tmp-confirm-delete", textCodeSingleObject, true));
				}
			}
		});
		table.reloadPage();
	}

	/**
	 * Same as the other constructor, plus a component shown above the table on the main screen.
	 */
	public MaintenancePanel(Class clss, String textCodeSingleObject, String textCodeMultipleObjects, CommonTable table, UIObject mainTopPanel, Editor editor, Action close) throws Exception
	{
		this(clss, textCodeSingleObject, textCodeMultipleObjects, table, editor, close);
		this.mainTopPanel = mainTopPanel;
	}

	/**
	 * Returns to the table view. The table context menu is built on the first call only. Any open
	 * window is closed, and the active object, screen and confirmation table are dropped. In
	 * window mode the panel is not rebuilt while the table is still among its children, so the
	 * table stays in place and only the window goes away.
	 */
	private void displayMainScreen() throws Exception
	{
		if (mainTableContextMenu == null)
		{
			mainTableContextMenu = createOrExtendContextMenuMainScreenTable();
		}
		if (activeWindow != null)
		{
			activeWindow.closeWindow(dataObject);
			activeWindow = null;
		}
		activeObject = null;
		activeScreen = null;
		confirmationTable = null;
		if (!useWindows || getUIOBjectById(table.getId(), false) == null)
		{
			clearPanel();
			addUIObject(getHeader(KEY_HEADER_MAIN, textCodeMultipleObjects));
			addUIObject(mainTopPanel);
			addUIObject(table);
			addUIObject(getMainBar());
		}
	}

	/**
	 * Asks the Editor for a new create screen on each call and shows it with the create bar.
	 */
	private void displayCreateScreen() throws Exception
	{
		activeScreen = editor.getCreateScreen();
		showWindowOrScreen(KEY_HEADER_CREATE, textCodeSingleObject, activeScreen, getCreateBar());
	}

	/**
	 * Reloads a BusinessObject before showing it. A DeletedException becomes a user message, so a
	 * row removed by another user is reported instead of shown; other failures propagate. The
	 * object is unselected in a selectable table, which lets ACTION_UPDATE step on to the next
	 * selected object. The update screen is used when editing is enabled and the Editor allows it,
	 * and the details screen otherwise; the header key follows the same test.
	 */
	private void displayEditOrDetailsScreen() throws Exception
	{
		try
		{
			if (activeObject instanceof BusinessObject)
			{
				((BusinessObject) activeObject).refreshData();
			}
		}
		catch(Exception e)
		{
			if (e instanceof DeletedException)
			{
				throw new UserMessageException("msg-deleted-by-other-user");
			}
			else
			{
				throw e;
			}
		}
		if (table.isSelectable()) table.unSelect(activeObject);
		if (editEnabled && editor.allowEdit(activeObject))
		{
			activeScreen = editor.getUpdateScreen(activeObject);
		}
		else
		{
			activeScreen = editor.getDetailsScreen(activeObject);
		}
		showWindowOrScreen((editEnabled && editor.allowEdit(activeObject)) ? KEY_HEADER_EDIT : KEY_HEADER_DETAILS, textCodeSingleObject, activeScreen, getEditBar());
	}

	/**
	 * Sends a screen either into a new window or into the panel itself, according to useWindows.
	 */
	private void showWindowOrScreen(String templateKey, String txtKey, UIObject screen, FloatBar buttonBar)
	{
		if (useWindows)
		{
			addWindow(templateKey, txtKey, screen, buttonBar);
		}
		else
		{
			rebuildPanel(templateKey, txtKey, screen, buttonBar);
		}
	}

	/**
	 * Replaces the panel's children with the header, the screen and the bar, in that order.
	 */
	private void rebuildPanel(String templateKey, String txtKey, UIObject screen, FloatBar buttonBar)
	{
		clearPanel();
		addUIObject(getHeader(templateKey, textCodeSingleObject));
		addUIObject(activeScreen);
		addUIObject(buttonBar);
	}

	/**
	 * Closes any open window and opens a new one, 5% from the top and right, holding the screen
	 * and the bar. The window's own close action closes it and clears activeWindow. The window is
	 * attached to dataObject, so this must run during a request while dataObject is set.
	 */
	private void addWindow(String templateKey, String txtKey, UIObject screen, FloatBar buttonBar)
	{
		if (activeWindow != null)
		{
			activeWindow.closeWindow(dataObject);
			activeWindow = null;
		}
		if (activeWindow == null)
		{
			activeWindow = new Window(new CloseWindowAction(null)
			{
				private static final long serialVersionUID = 1L;

				public boolean execute(DataObject dataObject)
				{
					if (activeWindow != null)
					{
						activeWindow.closeWindow(dataObject);
					}
					activeWindow = null;
					return true;
				}
			});
			activeWindow.setTop("5%");
			activeWindow.setRight("5%");
			activeWindow.setLabel(templateKey, txtKey, true);
			activeWindow.addUIObject(screen);
			activeWindow.addUIObject(buttonBar);
			dataObject.addUIObject(activeWindow);
		}
	}

	/**
	 * Handles ACTION_CREATE: takes the object produced by the create screen into the table, then
	 * returns to the main screen.
	 */
	protected void create() throws Exception
	{
		refreshTable();
		displayMainScreen();
	}

	/**
	 * Takes the created object into the table, then shows the named screen; any other name, null
	 * included, leads to the main screen.
	 */
	protected void create(String screen) throws Exception
	{
		refreshTable();
		if (CREATE_SCREEN.equals(screen))
		{
			displayCreateScreen();
		}
		else if (UPDATE_SCREEN.equals(screen) || DETAILS_SCREEN.equals(screen))
		{
			displayEditOrDetailsScreen();
		}
		else
		{
			displayMainScreen();
		}
	}

	/**
	 * Gets the created object from the active screen through the Editor, and a CollectionTable
	 * also receives it directly. With showLastPageAfterCreate the table is cleared and moved to
	 * its last page. Otherwise the table's object pointer is set to the new object before
	 * reloading.
	 */
	private void refreshTable() throws Exception {
		Object obj = editor.getCreatedObject(activeScreen);
		if (table instanceof CollectionTable) {
			((CollectionTable) table).addObject(obj);
		}
		if (showLastPageAfterCreate) {
			table.clear();
			table.setLastPage();
			table.reload();
		} else {
			table.setObjectPointer(obj);
			table.reload();
		}
	}

	/**
	 * Prepares the confirmation screen for deleting the selection, and an empty selection gives a
	 * user message. The confirmation table, editable according to deleteConfirmationEditable,
	 * loses each object the Editor refuses to delete. Example: with three selected and one
	 * refused, two remain. If all three were refused, the remaining selection is empty and a
	 * different message is raised instead of showing an empty screen. The page is reloaded only
	 * after removals.
	 */
	protected void multipleDelete() throws Exception
	{
		Collection selected = table.getSelectedObjects();
		if (selected.size() == 0)
		{
			throw new UserMessageException(ESPTranslationContext.getTranslationHelper().translate("tmp-nothing-selected", textCodeMultipleObjects));
		}
		confirmationTable = table.getConfirmationTable(deleteConfirmationEditable);
		Collection selectedForDeletion = confirmationTable.getCollection();
		ArrayList exclude = new ArrayList(0);
		for (Iterator iter = selectedForDeletion.iterator(); iter.hasNext();)
		{
			Object deletable = iter.next();
			if (!editor.allowDelete(deletable))
			{
				exclude.add(deletable);
			}
		}
		if (exclude.size() > 0)
		{
			for (Iterator excludeIter = exclude.iterator(); excludeIter.hasNext();)
			{
				Object excluded = excludeIter.next();
				confirmationTable.removeObject(excluded);
			}
			selected = confirmationTable.getSelectedObjects();
			if (selected.size() == 0)
			{
			throw new UserMessageException(ESPTranslationContext.getTranslationHelper().translate("tmp-nothing-deletable-selected", textCodeMultipleObjects));
			}
			confirmationTable.reloadPage();
		}
		clearPanel();
		addUIObject(getHeader(KEY_HEADER_DELETE_CONFIRMATION, textCodeMultipleObjects));
		addUIObject(confirmationTable);
		addUIObject(getDeleteBar());
	}

	/**
	 * Chooses what to delete. Without a confirmation screen it takes the deletable objects among
	 * the table's selection. With an editable confirmation table it takes what is still ticked
	 * there, and otherwise everything the confirmation table holds. If nothing is left, a message
	 * is raised before anything changes. Selections are undone, the Editor deletes the objects,
	 * and they are then removed from the table before the page reloads.
	 */
	protected void deleteSelection() throws Exception
	{
		Collection deletables;
		if (!showMultipleDeletionConfirmationScreen)
		{
			deletables = new ArrayList();
			for (Iterator iter = table.getSelectedObjects().iterator(); iter.hasNext();)
			{
				Object deletable = iter.next();
				if (editor.allowDelete(deletable))
				{
					deletables.add(deletable);
				}
			}
		}
		else if (deleteConfirmationEditable)
		{
			deletables = confirmationTable.getSelectedObjects();
		}
		else
		{
			deletables = confirmationTable.getCollection();
		}
		if (deletables.size() == 0) throw new UserMessageException(ESPTranslationContext.getTranslationHelper().translate("tmp-nothing-selected", textCodeMultipleObjects));
		table.undoSelections();
		editor.deleteObjects(deletables);
		Iterator iterator = deletables.iterator();
		while (iterator.hasNext()) table.removeObject(iterator.next());
		table.reloadPage();
		confirmationTable = null;
	}

	/**
	 * Deletes activeObject, which the row's context action set, and drops it from the table before
	 * returning to the main screen.
	 */
	protected void delete() throws Exception
	{
		editor.deleteObject(activeObject);
		table.removeObject(activeObject);
		table.reloadPage();
		displayMainScreen();
	}

 //
 // INTERNAL METHODS USED FOR INSTANTIATION
 //
	protected FloatBar getMainBar()
	{
		// Built once and cached; setters clear this field so the bar is rebuilt with current
		// flags.
		if (mainBar == null)
		{
			mainBar = createButtonBarForMainScreen();
		}
		return mainBar;
	}

	protected FloatBar getCreateBar()
	{
		if (createBar == null)
		{
			createBar = createButtonBarForCreateScreen();
		}
		return createBar;
	}

	protected FloatBar getEditBar()
	{
		if (editBar == null)
		{
			editBar = createButtonBarForEditOrDetailsScreen();
		}
		return editBar;
	}

	protected FloatBar getDeleteBar()
	{
		if (deleteBar == null)
		{
			deleteBar = createButtonBarForDeleteScreen();
		}
		return deleteBar;
	}

	/**
	 * Builds the table's context menu for the main screen. This panel's own items are inserted
	 * after the items the table placed itself and after the row-target actions, and the add entry
	 * is appended last.
	 */
	protected ContextMenu createOrExtendContextMenuMainScreenTable() throws Exception
	{
		// Insertion index. Leading items whose class is nested in Table are skipped, and a
		// separator goes after them. Example: for [T1, T2, A, B, X], where T1 and T2 come from
		// Table and A and B are target-1 actions, ofset becomes 2, a separator is inserted at 2
		// and ofset becomes 3.
		int ofset = 0;
		ContextMenu menu = table.getContextMenu();
		if (menu != null)
		{
			// Skip the leading items that were added by the table itself
			for (; ofset < menu.uiObjects.size(); ofset++)
			{
				Object o = menu.uiObjects.get(ofset);
				if (o != null && !o.getClass().getName().startsWith(tableInnerClassPrefix))
				{
					break;
				}
			}
			if (ofset > 0)
			{
				menu.addContextMenuItem(ofset++, new Separator());
			}
		}
		else
		{
			menu = new ContextMenu();
			table.setContextMenu(menu);
		}
		// Finds the last target-1 action at or after ofset. If it lies past ofset, a separator is
		// ensured right after it and inserting continues behind it. In the example, B at index 4
		// yields a separator at 5 and ofset 6.
		if (menu.uiObjects != null && menu.uiObjects.size() > ofset)
		{
			int j = ofset;
			for (int i = j; i < menu.uiObjects.size(); i++)
			{
				UIObject o = (UIObject) menu.uiObjects.get(i);
				if (o instanceof ContextAction && ((ContextAction) o).getContextTarget() == 1)
				{
					j = i;
				}
			}
			if (j > ofset)
			{
				ofset = addSeperator(menu, ofset = j+1);
			}
		}
		// Object extensions are inserted in registration order from ofset on, so they sit between
		// the row actions and any later items.
		if (objectMaintenanceExtensions != null)
		{
			for (int i = 0; i < objectMaintenanceExtensions.size(); i++)
			{
				menu.addContextMenuItem(ofset++, new MaintenanceInnerContextAction((MaintenancePanelMaintenanceExtension) objectMaintenanceExtensions.get(i)));
			}
		}
		if (objectUpdateExtensions != null)
		{
			for (int i = 0; i < objectUpdateExtensions.size(); i++)
			{
				menu.addContextMenuItem(ofset++, new UpdateInnerContextAction((MaintenancePanelUpdateExtensionForObject) objectUpdateExtensions.get(i)));
			}
		}
		if (createEnabled)
		{
			menu.addContextMenuItem(getAddContextAction());
		}
		return menu;
	}

	/**
	 * Created once. execute reads a row object only for target 1, so this entry leaves
	 * activeObject as it is.
	 */
	public ContextAction getAddContextAction() throws Exception
	{
		if (addContextAction == null)
		{
			addContextAction = new InnerContextAction("add", ACTION_ADD, 3, "add.png");
		}
		return addContextAction;
	}

	
	/**
	 * Both edit and details dispatch ACTION_EDIT; handleAction chooses the screen from the flags
	 * and the Editor's permission.
	 */
	public ContextAction getEditContextAction() throws Exception
	{
		if (editContextAction == null)
		{
			editContextAction = new InnerContextAction("edit", ACTION_EDIT, 1, "pencil.png");
		}
		return editContextAction;
	}

	public ContextAction getDetailsContextAction() throws Exception
	{
		if (detailsContextAction == null)
		{
			detailsContextAction = new InnerContextAction("details", ACTION_EDIT, 1, "application_view_detail.png");
		}
		return detailsContextAction;
	}

	
	/**
	 * One instance shared by all rows; the row modifier sets its confirmation message each time it
	 * adds it.
	 */
	public ContextAction getDeleteContextAction() throws Exception
	{
		if (deleteContextAction == null)
		{
			deleteContextAction = new InnerContextAction("delete", ACTION_DELETE, 1, "delete.png");
		}
		return deleteContextAction;
	}

	
	/**
	 * When ofset lies inside the list, inserts a separator there unless one is already there; when
	 * it does not, inserts one at ofset. Returns the index after an inserted separator, and
	 * otherwise ofset unchanged; nothing happens when the menu has no list.
	 */
	private int addSeperator(ContextMenu menu, int ofset)
	{
		if (menu.uiObjects != null)
		{
			if (menu.uiObjects.size() > ofset)
			{
				UIObject firstItem = (UIObject) menu.uiObjects.get(ofset);
				if (!(firstItem instanceof Separator))
				{
					menu.addContextMenuItem(ofset++, new Separator());
				}
			}
			else
			{
				menu.addContextMenuItem(ofset++, new Separator());
			}
		}
		return ofset;
	}

	/**
	 * Button order: add, then edit and delete (both only for a selectable table), the caller's
	 * extra actions, the selection maintenance extensions, the selection update extensions, and
	 * close last; at most six buttons per row.
	 */
	protected FloatBar createButtonBarForMainScreen()
	{
		FloatBar bar = new FloatBar();
		bar.setMaximumButtonsPerRow(6);
		if (createEnabled)
		{
			bar.addAction(createAddActionForMainScreen());
		}
		if (table.isSelectable() && editEnabled)
		{
			bar.addAction(createEditActionForMainScreen());
		}
		if (table.isSelectable() && deleteEnabled)
		{
			bar.addAction(createDeleteActionForMainScreen());
		}
		if (extraMainBarActions != null)
		{
			for (int i = 0; i < extraMainBarActions.size(); i++)
			{
				bar.addAction((Action) extraMainBarActions.get(i));
			}
		}
		if (selectionMaintenanceExtensions != null)
		{
			for (int i = 0; i < selectionMaintenanceExtensions.size(); i++)
			{
				bar.addAction(new MaintenanceInnerAction((MaintenancePanelMaintenanceExtension) selectionMaintenanceExtensions.get(i)));
			}
		}
		if (selectionUpdateExtensions != null)
		{
			for (int i = 0; i < selectionUpdateExtensions.size(); i++)
			{
				bar.addAction(new UpdateInnerAction((MaintenancePanelUpdateExtensionForSelection) selectionUpdateExtensions.get(i)));
			}
		}
		if (close != null)
		{
			bar.addAction(close);
		}
		return bar;
	}

	/**
	 * Create button, the caller's extra actions and cancel; close only when not in window mode.
	 */
	protected FloatBar createButtonBarForCreateScreen()
	{
		FloatBar bar = new FloatBar();
		bar = new FloatBar();
		bar.addAction(createCreateActionForCreateScreen());
		if (extraCreateBarActions != null)
		{
			for (int i = 0; i < extraCreateBarActions.size(); i++)
			{
				bar.addAction((Action) extraCreateBarActions.get(i));
			}
		}
		bar.addAction(getCancelAction());
		if (!useWindows && close != null)
		{
			bar.addAction(close);
		}
		return bar;
	}

	/**
	 * With editing enabled the bar holds update, the extras and cancel; read-only it holds the
	 * extras and a default back button. close is added only outside window mode.
	 */
	protected FloatBar createButtonBarForEditOrDetailsScreen()
	{
		FloatBar bar = new FloatBar();
		bar = new FloatBar();
		if (editEnabled)
		{
			bar.addAction(createUpdateActionForEditScreen());
		}
		if (extraEditBarActions != null)
		{
			for (int i = 0; i < extraEditBarActions.size(); i++)
			{
				bar.addAction((Action) extraEditBarActions.get(i));
			}
		}
		if (editEnabled)
		{
			bar.addAction(getCancelAction());
		}
		else
		{
			bar.addAction(getBackAction().setDefault(true));
		}
		if (!useWindows && close != null)
		{
			bar.addAction(close);
		}
		return bar;
	}

	/**
	 * Confirmation bar: a default delete button that fires ACTION_DELETE_SELECTION, cancel and,
	 * outside window mode, close.
	 */
	protected FloatBar createButtonBarForDeleteScreen()
	{
		FloatBar bar = new FloatBar();
		bar = new FloatBar();
		bar.addAction(new InnerAction(ACTION_DELETE_LABEL, ACTION_DELETE_SELECTION, "delete.png").setDefault(true));
		bar.addAction(getCancelAction());
		if (!useWindows && close != null)
		{
			bar.addAction(close);
		}
		return bar;
	}

	/**
	 * The main-bar edit button opens the first selected object, not a clicked row.
	 */
	protected Action createEditActionForMainScreen()
	{
		return new InnerAction(ACTION_EDIT_LABEL, ACTION_MULTIPLE_EDIT, "pencil.png");
	}

	protected Action createAddActionForMainScreen()
	{
		return new InnerAction(ACTION_ADD_LABEL, ACTION_ADD, "add.png");
	}

	protected Action createDeleteActionForMainScreen()
	{
		return new InnerAction(ACTION_DELETE_LABEL, ACTION_MULTIPLE_DELETE, "delete.png");
	}

	/**
	 * Default button with validation enabled.
	 */
	protected Action createCreateActionForCreateScreen()
	{
		return new InnerAction(ACTION_CREATE_LABEL, ACTION_CREATE, "disk.png").setDefault(true).setValidationEnabled(true);
	}

	protected Action createUpdateActionForEditScreen()
	{
		return new InnerAction(ACTION_UPDATE_LABEL, ACTION_UPDATE, "disk.png").setDefault(true).setValidationEnabled(true);
	}

	/**
	 * Single-object delete button that asks for confirmation first.
	 */
	protected Action createDeleteActionForEditOrDetailsScreen()
	{
		return new InnerAction(ACTION_DELETE_LABEL, ACTION_DELETE, "delete.png").setMessage(new Message("tmp-confirm-delete", textCodeSingleObject, true).setMessageType("confirm"));
	}

	/**
	 * Creates the Header for a template key on first use and reuses it afterwards, so a different
	 * text key passed later for the same template has no effect.
	 */
	private Header getHeader(String templateKey, String txtKey)
	{
		if (!headers.containsKey(templateKey))
		{
			headers.put(templateKey, new Header(null, "screen_name", null).setLabel(templateKey, txtKey, true));
		}
		return (Header) headers.get(templateKey);
	}

	private void clearPanel()
	{
		super.removeAllChildUIObjects();
	}

	public String getTag()
	{
		return tag;
	}

	/**
	 * Dispatcher for all action codes. dataObject is set for the duration so windows can be opened
	 * and closed. newScreen starts as MAIN_SCREEN and is changed only by branches that open
	 * another screen, which also reset that screen's stored state so it opens fresh. The client's
	 * screen state is then swapped through updateHTMLScreenState.
	 */
	protected void handleAction(DataObject object, int action) throws Exception
	{
		dataObject = object;
		String newScreen = MAIN_SCREEN;
		ArrayList selected;
		switch (action)
		{
			case ACTION_BACK:
			{
				displayMainScreen();
				break;
			}
			case ACTION_ADD:
			{
				displayCreateScreen();
				newScreen = CREATE_SCREEN;
				resetScreenState(newScreen);
				break;
			}
			case ACTION_CREATE:
			{
				create();
				break;
			}
			case ACTION_EDIT:
			{
				displayEditOrDetailsScreen();
				newScreen = (editEnabled && editor.allowEdit(activeObject)) ? UPDATE_SCREEN : DETAILS_SCREEN;
				resetScreenState(newScreen);
				break;
			}
			// Lets the Editor read the edited values back, then reloads. Because
			// displayEditOrDetailsScreen unselects each object it opens, repeated updates step
			// through a selection. Example: with A, B and C selected, edit opens A, update opens
			// B, then C, and the next update returns to the main screen.
			case ACTION_UPDATE:
			{
				editor.getUpdatedObject(activeScreen);
				table.reloadPage();
				selected = table.isSelectable() ? table.getSelectedObjects() : null;
				if (selected == null || selected.size() == 0)
				{
					displayMainScreen();
				}
				else
				{
					activeObject = selected.get(0);
					displayEditOrDetailsScreen();
					newScreen = editEnabled ? UPDATE_SCREEN : DETAILS_SCREEN;
					resetScreenState(newScreen);
				}
				break;
			}
			case ACTION_DELETE:
			{
				delete();
				break;
			}
			// Without a confirmation screen the selection is deleted at once while the main screen
			// stays up.
			case ACTION_MULTIPLE_DELETE:
			{
				if (showMultipleDeletionConfirmationScreen)
				{
					multipleDelete();
					newScreen = CONFIRM_SCREEN;
					resetScreenState(newScreen);
				}
				else
				{
					deleteSelection();
				}
				break;
			}
			case ACTION_DELETE_SELECTION:
			{
				deleteSelection();
				displayMainScreen();
				break;
			}
			// Opens the first selected object if the Editor allows editing or viewing it; an empty
			// selection does nothing.
			case ACTION_MULTIPLE_EDIT:
			{
				selected = table.getSelectedObjects();
				if (selected != null && selected.size() > 0)
				{
					if (editor.allowEdit(selected.get(0)) || editor.allowDetails(selected.get(0)))
					{
						activeObject = selected.get(0);
						displayEditOrDetailsScreen();
						newScreen = editEnabled ? UPDATE_SCREEN : DETAILS_SCREEN;
						resetScreenState(newScreen);
					}
					else
					{
						throw new UserMessageException(ESPTranslationContext.getTranslationHelper().translate("tmp-selected-not-allowed-to-display", textCodeSingleObject));
					}
				}
				break;
			}
			case ACTION_CANCEL:
			{
				displayMainScreen();
				break;
			}
		}
		updateHTMLScreenState(object, newScreen);
		dataObject = null;
	}

	/**
	 * Resets the stored state of a screen so it opens fresh; names without stored state are
	 * ignored.
	 */
	public void resetScreenState(String screen)
	{
		ScreenState state = (ScreenState) screenStates.get(screen);
		if (state != null)
		{
			state.reset();
		}
	}

	/**
	 * Only HTML clients carry screen state. The state of the screen being left is kept: the first
	 * time its name is seen, the client's current state is stored under it, and later the stored
	 * object is passed to updateScreenState. The client then receives the state stored for the new
	 * screen, which is null if that screen was never left before. On an actual change of screen,
	 * tabbed panels go back to their first tab.
	 */
	public void updateHTMLScreenState(DataObject dataObject, String newScreen)
	{
		if (!(dataObject instanceof HTMLDataObject))
		{
			return;
		}
		HTMLDataObject htmlDataObject = (HTMLDataObject) dataObject;
		if (screenStates.containsKey(currentScreen))
		{
			ScreenState state = (ScreenState) screenStates.get(currentScreen);
			htmlDataObject.updateScreenState(state);
		}
		else
		{
			ScreenState state = htmlDataObject.getScreenState();
			screenStates.put(currentScreen, state);
		}
		ScreenState storedState = (ScreenState) screenStates.get(newScreen);
		htmlDataObject.setScreenState(storedState);
		if (!currentScreen.equals(newScreen)) {
			resetScreenStateForNextTime();
		}
		currentScreen = newScreen;
	}

	/**
	 * Sets every nested TabbedPanel back to tab 0.
	 */
	protected void resetScreenStateForNextTime()
	{
		ArrayList tabbedPanels = getUIObjects(TabbedPanel.class, true);
		for (int i = 0; i < tabbedPanels.size(); i++)
		{
			TabbedPanel t = (TabbedPanel) tabbedPanels.get(i);
			t.setActiveTab(0);
		}
	}

	/**
	 * Clears the main and edit bars so they are rebuilt with the new flag.
	 */
	public void setDeleteEnabled(boolean enable)
	{
		this.mainBar = null;
		this.editBar = null;
		this.deleteEnabled = enable;
	}

	/**
	 * reload is true when the change flips whether rows can be opened at all, that is, whether
	 * edit or details is enabled. Example: with details off and edit on, setEditEnabled(false)
	 * turns that from true to false. The table is cleared, its InnerRowAction (or missing row
	 * action) is replaced by null, and the page reloads. A row action of another type set by the
	 * caller is kept. Failures are rethrown unchecked because the setter declares none.
	 */
	public void setEditEnabled(boolean enable)
	{
		this.mainBar = null;
		this.editBar = null;
		boolean reload = this.table != null && (( enable || detailsEnabled) ? true:false) != ((detailsEnabled || editEnabled) ? true : false);
		this.editEnabled = enable;
		if (reload)
		{
			try
			{
				this.table.clear();
				if (this.table.getRowAction() == null || this.table.getRowAction() instanceof InnerRowAction)
				{
					this.table.setRowAction(( detailsEnabled || editEnabled) ? new InnerRowAction(ACTION_EDIT) : null);
				}
				this.table.reloadPage();
			}
			catch(Exception e)
			{
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Same as setEditEnabled, for the details flag.
	 */
	public void setDetailsEnabled(boolean enable)
	{
		this.mainBar = null;
		this.editBar = null;
		boolean reload = this.table != null && (( enable || editEnabled) ? true:false) != ((detailsEnabled || editEnabled) ? true : false);
		this.detailsEnabled = enable;
		if (reload)
		{
			try
			{
				this.table.clear();
				if (this.table.getRowAction() == null || this.table.getRowAction() instanceof InnerRowAction)
				{
					this.table.setRowAction(( detailsEnabled || editEnabled) ? new InnerRowAction(ACTION_EDIT) : null);
				}
				this.table.reloadPage();
			}
			catch(Exception e)
			{
				throw new RuntimeException(e);
			}
		}
	}

	public void setCreateEnabled(boolean enable)
	{
		this.mainBar = null;
		this.editBar = null;
		this.createEnabled = enable;
	}

	/**
	 * Decides whether the user can untick objects on the confirmation table; the extension
	 * confirmation screen uses the same flag.
	 */
	public void setDeletionSetEditable(boolean editable)
	{
		this.deleteConfirmationEditable = editable;
	}

	public void showMultipleDeletionConfirmationScreen(boolean show)
	{
		this.showMultipleDeletionConfirmationScreen = show;
	}

	/**
	 * Extra actions are kept in order and shown after the built-in buttons; the cached bar is
	 * cleared so it includes them.
	 */
	public void addActionForMainButtonBar(Action action)
	{
		this.mainBar = null;
		if (extraMainBarActions == null)
		{
			extraMainBarActions = new ArrayList(3);
		}
		extraMainBarActions.add(action);
	}

	public void addActionForEditButtonBar(Action action)
	{
		this.editBar = null;
		if (extraEditBarActions == null)
		{
			extraEditBarActions = new ArrayList(3);
		}
		extraEditBarActions.add(action);
	}

	public void addActionForCreateButtonBar(Action action)
	{
		this.createBar = null;
		if (extraCreateBarActions == null)
		{
			extraCreateBarActions = new ArrayList(3);
		}
		extraCreateBarActions.add(action);
	}

	/**
	 * Object extensions become entries of the table's context menu, while selection extensions
	 * become main-bar buttons.
	 */
	public void addExtension(MaintenancePanelMaintenanceExtensionForObject extension)
	{
		this.mainBar = null;
		this.editBar = null;
		if (objectMaintenanceExtensions == null)
		{
			objectMaintenanceExtensions = new ArrayList(3);
		}
		objectMaintenanceExtensions.add(extension);
	}

	public void addExtension(MaintenancePanelMaintenanceExtensionForSelection extension)
	{
		this.mainBar = null;
		this.editBar = null;
		if (selectionMaintenanceExtensions == null)
		{
			selectionMaintenanceExtensions = new ArrayList(3);
		}
		selectionMaintenanceExtensions.add(extension);
	}

	public void addExtension(MaintenancePanelUpdateExtensionForObject extension)
	{
		this.mainBar = null;
		this.editBar = null;
		if (objectUpdateExtensions == null)
		{
			objectUpdateExtensions = new ArrayList(3);
		}
		objectUpdateExtensions.add(extension);
	}

	public void addExtension(MaintenancePanelUpdateExtensionForSelection extension)
	{
		this.mainBar = null;
		this.editBar = null;
		if (selectionUpdateExtensions == null)
		{
			selectionUpdateExtensions = new ArrayList(3);
		}
		selectionUpdateExtensions.add(extension);
	}

	public void setShowLastPageAfterCreate(boolean showLastPageAfterCreate) {
		this.showLastPageAfterCreate = showLastPageAfterCreate;
	}

	public void setMainTopPanel(UIObject mainTopPanel)
	{
		this.mainTopPanel = mainTopPanel;
	}

	/**
	 * Replaces the cached header for that screen; it is used the next time the screen is built.
	 */
	public void setHeaderForMainScreen(Header header)
	{
		headers.put(KEY_HEADER_MAIN, header);
	}

	public void setHeaderForCreateScreen(Header header)
	{
		headers.put(KEY_HEADER_CREATE, header);
	}

	public void setHeaderForDeleteConfirmationScreen(Header header)
	{
		headers.put(KEY_HEADER_DELETE_CONFIRMATION, header);
	}

	public void setHeaderForDetailsScreen(Header header)
	{
		headers.put(KEY_HEADER_DETAILS, header);
	}

	public void setHeaderForEditScreen(Header header)
	{
		headers.put(KEY_HEADER_EDIT, header);
	}

	public Object getActiveObject()
	{
		return activeObject;
	}

	public Editor getEditor()
	{
		return editor;
	}

	public AbstractTable getTable()
	{
		return table;
	}

	/**
	 * Gives an empty list instead of asking the table when the table is not selectable.
	 */
	public ArrayList getSelectedObjects() throws Exception
	{
		return table.isSelectable() ? table.getSelectedObjects() : new ArrayList(0);
	}

	public Object getFirstSelectedObject() throws Exception
	{
		return table.isSelectable() ? table.getFirstSelectedObject() : null;
	}

	public AbstractTable getConfirmationTable(boolean editable) throws Exception
	{
		return table.getConfirmationTable(editable);
	}

	public AbstractTable getConfirmationTable(boolean editable, int length) throws Exception
	{
		return table.getConfirmationTable(editable, length);
	}

	public void undoSelections() throws Exception
	{
		table.undoSelections();
	}

	// See also comments in method init().
	public ArrayList getUIObjects() 
	{
		// Builds the main screen before the children are returned, so the panel has content the
		// first time it is asked.
		init();
		return super.getUIObjects();
	}

	// See also comments in method init().
	public boolean hasUIObjects()
	{
		init();
		return super.hasUIObjects();
	}

	// Builds the main screen once, on the first request for this panel's content.
	public void init()
	{
		// initialized is set before building, so a call back into init during displayMainScreen
		// does nothing, and a failed build is not retried.
		if (initialized == false)
		{
			try
			{
				initialized = true;
				displayMainScreen();
				this.currentScreen = MAIN_SCREEN;
			}
			catch(Exception e)
			{
				e.printStackTrace();
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Created once; used as the default button of read-only details screens.
	 */
	public Action getBackAction()
	{
		if (back == null)
		{
			back = new InnerAction(ACTION_BACK_LABEL, ACTION_BACK, "arrow_left.png");
		}
		return back;
	}

	public Action getCancelAction()
	{
		if (cancel == null)
		{
			cancel = new InnerAction(ACTION_CANCEL_LABEL, ACTION_CANCEL, "cancel.png");
		}
		return cancel;
	}

	public Action getCloseAction()
	{
		return this.close;
	}

	/**
	 * Reloads the current table page and shows the main screen.
	 * @throws java.lang.Exception
	 */
	public void reload() throws Exception
	{
		table.reloadPage();
		displayMainScreen();
	}

    public String getCurrentScreen() {
        return this.currentScreen;
    }

	/**
	 * Read when bars are built and screens shown; bars already cached keep the choice of close
	 * button made when they were built.
	 */
	public void setUseWindows(boolean useWindows)
	{
		this.useWindows = useWindows;
	}

	/**
	 * Adds a ContextAction to the ContextMenu of the table.
	 * @param contextAction the ContextAction to add
	 */
	public void addContextMenuItem(ContextAction contextAction)
	{
		// Creates the table's menu if it has none.
		ContextMenu menu = table.getContextMenu();
		if (menu == null)
		{
			menu = new ContextMenu();
			table.setContextMenu(menu);
		}
		menu.addContextMenuItem(contextAction);
	}
	
	/**
	 * Removes an item from the ContextMenu of the table, e.g. the standard add action
	 * returned by getAddContextAction().
	 * @param contextAction the ContextAction to remove
	 */
	public void removeContextMenuItem(ContextAction contextAction)
	{
		// Requires the table to already have a context menu.
		ContextMenu menu = table.getContextMenu();
		menu.removeContextMenuItem(contextAction);
	}
	
	/**
	 * Context-menu entry holding a target and an action code. With target 1 it treats the
	 * contexted UI object as a TableRow and makes that row's object active before dispatching.
	 */
	private class InnerContextAction extends ContextAction
	{
		private static final long serialVersionUID = 3135580163491391066L;
		int action;
		int target;

		public InnerContextAction(String label, int action, int target, String icon) throws Exception
		{
			super(label);
			
			setContextTarget(target);
			this.action = action;
			this.target = target;
			setIcon(icon);
		}

		@Override
		public boolean execute(DataObject object) throws Exception
		{
			if (target == 1)
				activeObject = ((TableRow) this.getContextedUIObject()).getObject();
			MaintenancePanel.this.handleAction(object, action);
			return true;
		}

	}
	/**
	 * Row entry for an object update extension. It shows a confirmation message when one is given,
	 * applies the extension to the row's object, reloads the page and returns to the main screen.
	 */
	private class UpdateInnerContextAction extends ContextAction
	{
		private static final long serialVersionUID = 7512666316662623386L;
		MaintenancePanelUpdateExtensionForObject extension;

		public UpdateInnerContextAction(MaintenancePanelUpdateExtensionForObject ex) throws Exception
		{
			super(ex.getLabel());
			setContextTarget(1);
			this.extension = ex;
			if (ex.getIcon() != null)
			{
				setIcon(ex.getIcon());
			}
			if (ex.getConfirmationMessage() != null && ex.getConfirmationMessage().trim().length() > 0)
			{
				setConfirmationMessage(ex.getConfirmationMessage(), textCodeSingleObject, true);
			}
		}

		public boolean execute(DataObject object) throws Exception
		{
			dataObject = object;
			extension.update(((TableRow) getContextedUIObject()).getObject());
			table.reloadPage();
			displayMainScreen();
			dataObject = null;
			return true;
		}
	}

	/**
	 * Row entry that empties the panel, makes the row's object active and then calls the
	 * extension's enter().
	 */
	private class MaintenanceInnerContextAction extends ContextAction
	{
		private static final long serialVersionUID = -2323557762041448834L;
		MaintenancePanelMaintenanceExtension extension;

		public MaintenanceInnerContextAction(MaintenancePanelMaintenanceExtension ex) throws Exception
		{
			super(ex.getLabel());
			setContextTarget(1);
			this.extension = ex;
		}

		public boolean execute(DataObject object) throws Exception
		{
			dataObject = object;
			clearPanel();
			activeObject = ((TableRow) this.getContextedUIObject()).getObject();
			extension.enter();
			dataObject = null;
			return true;
		}
	}
	/**
	 * Main-bar button for a selection update extension. Without a confirmation header it applies
	 * the extension to the selection at once. With a header it builds a confirmation screen named
	 * after the label plus "_screen", so label "x" gives "x_screen". That screen's default button
	 * applies the extension to what is still selected in the confirmation table.
	 */
	private class UpdateInnerAction extends Action
	{
		private static final long serialVersionUID = 4331429849081187304L;
		MaintenancePanelUpdateExtensionForSelection extension;

		public UpdateInnerAction(MaintenancePanelUpdateExtensionForSelection ex)
		{
			super(ex.getLabel());
			this.extension = ex;
			if (ex.getIcon() != null)
			{
				setIcon(ex.getIcon());
			}
		}

		public boolean execute(DataObject object) throws Exception
		{
			dataObject = object;
			String confHeader = extension.getConfirmationHeader();
			Collection selected = table.getSelectedObjects();
			if (selected.size() == 0)
			{
				throw new UserMessageException(ESPTranslationContext.getTranslationHelper().translate("tmp-nothing-selected", textCodeMultipleObjects));
			}
			if (confHeader == null || confHeader.trim().length() == 0)
			{
				extension.update(selected);
				table.undoSelections();
				table.reloadPage();
				displayMainScreen();
			}
			else
			{
				String newScreen = new StringBuffer().append(extension.getLabel()).append("_screen").toString();
				resetScreenState(newScreen);
				FloatBar bar = new FloatBar();
				bar.addAction(new Action(extension.getLabel())
				{
					private static final long serialVersionUID = 8156329355690781000L;

					@Override
					public boolean execute(DataObject object) throws Exception
					{
						dataObject = object;
						Collection collection = confirmationTable.getSelectedObjects();
						if (collection.size() == 0)
						{
							throw new UserMessageException(ESPTranslationContext.getTranslationHelper().translate("tmp-nothing-selected", textCodeMultipleObjects));
						}
						extension.update(collection);
						table.undoSelections();
						table.reload();
						displayMainScreen();
						dataObject = null;
						return true;
					}
				}.setDefault(true));
				bar.addAction(getCancelAction());
				if (!useWindows && close != null)
				{
					bar.addAction(close);
				}
				confirmationTable = table.getConfirmationTable(deleteConfirmationEditable);
				clearPanel();
				addUIObject(getHeader(confHeader, textCodeMultipleObjects));
				addUIObject(confirmationTable);
				addUIObject(bar);
				updateHTMLScreenState(object, newScreen);
			}
			dataObject = null;
			return true;
		}
	}

	/**
	 * Main-bar button that empties the panel and calls the extension's enter().
	 */
	private class MaintenanceInnerAction extends Action
	{
		private static final long serialVersionUID = 3369540107791902574L;
		MaintenancePanelMaintenanceExtension extension;

		public MaintenanceInnerAction(MaintenancePanelMaintenanceExtension ex)
		{
			super(ex.getLabel());
			this.extension = ex;
		}

		public boolean execute(DataObject object) throws Exception
		{
			dataObject = object;
			clearPanel();
			extension.enter();
			dataObject = null;
			return true;
		}
	}

	/**
	 * Button carrying an action code. For ACTION_EDIT, the object of the clicked table row is
	 * taken from the request and made active before dispatching.
	 */
	private class InnerAction extends Action
	{
		private static final long serialVersionUID = -8150881413713023246L;
		int action;

		public InnerAction(String label, int action, String icon)
		{
			super(label);
			this.action = action;
			if (displayDefaultButtonBarIcons && icon != null)
			{
				setIcon(icon);
			}
		}

		public boolean execute(DataObject object) throws Exception
		{
			if (action == ACTION_EDIT)
			{
				activeObject = CommonTable.getClickedTableRowObject(object);
			}
			MaintenancePanel.this.handleAction(object, action);
			return true;
		}
	}
	/**
	 * Row-click action with no label or icon; setEditEnabled and setDetailsEnabled replace only
	 * row actions of this type.
	 */
	protected class InnerRowAction extends InnerAction
	{
		private static final long serialVersionUID = 1L;
		public InnerRowAction(int action)
		{
			super(null, action, null);
		}
	}
}
