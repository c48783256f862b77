package nl.quarara.esp.session;

import java.io.Serializable;

import nl.quarara.esp.adapter.Adapter;
import nl.quarara.esp.adapter.NewProcessAction;
import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.dataobject.HttpDataObject;
import nl.quarara.esp.helpers.TableHelper;
import nl.quarara.esp.uiobjects.Action;
import nl.quarara.esp.uiobjects.CollectionTable;
import nl.quarara.esp.uiobjects.ContextAction;
import nl.quarara.esp.uiobjects.ContextMenu;
import nl.quarara.esp.uiobjects.FloatBar;
import nl.quarara.esp.uiobjects.Header;
import nl.quarara.esp.uiobjects.TableRow;
import nl.quarara.esp.uiobjects.TableRowMethod;

/**
 *	ActiveUserAdapter presenteert een overzicht van de actieve sessions (=ingelogde gebruikers) op het systeem.
 */
public class ActiveUserAdapter extends Adapter
{
	private static final long serialVersionUID = 2529399078370640087L;
	
	/**
	 * SHOW verwijst naar de methode die de pagina oproept
	 */
	public final static String SHOW = "show";

	/**
	 * readOnly controleert of de gebruiker rechten heeft om de pagina
	 * aan te passen (bijvoorbeeld om een login te blokkeren)
	 */
	private boolean readOnly = false;
	/**
	 * table is de CollectionTable met SessionInfo-rijen
	 */
	private CollectionTable table;
	
	private static final String[] NAMES = {"userId", "userName", "formattedStartDate", "current"};
	private static final String[] LABELS = {"esp-label-user", "esp-label-description", "esp-label-started-at", "esp-label-current"};
	private short[] SIZES = {100, 250, 200, 50};
	
	// acties
	private Action refresh = new Action("esp-label-refresh", this, SHOW);
	private Action finish = new Action("esp-label-finish", this, "finishSession");
	private Action block = new Action("esp-label-block-all-login", this, "blockLogin");
	private Action deblock = new Action("esp-label-deblock-all-login", this, "deblockLogin");
	private Action close = new Action("esp-label-close", this, "finish");
	// instellingen
	private Action[] headerActions = new Action[] {refresh};
	private Action[] rowActions = new Action[] {null, finish};
	
	
	/**
	 * ICON is de iconUrl die de actie naar dit process optioneel krijgt
	 */
	public static final String ICON = "processIcons/defaultProcessIcon.gif";
	
	/**
	 * Maakt een actie die dit process in een nieuw process opent
	 */
	public static Action createNewActiveUserAdapterAction(boolean withIcon) {
		Action action = new NewProcessAction("esp-label-active-users", ActiveUserAdapter.class, "show");
		if (withIcon)
			action.setIcon(ICON);
		return action;
	}

	/**
	 * De constructor toont de taakbalk alleen als er een loginpagina is geconfigureerd
	 */
	public ActiveUserAdapter(DataObject dataObject) throws Exception {
		super(dataObject);
		showTaskBar(dataObject.getCurrentConfig().getLoginPage() != null);
	}
	
	/**
	 * De method laat de sessieinfo zien die nu op het systeem is
	 * @param dataObject DataObject
	 * @return DataObject
	 * @throws Exception
	 */
	public DataObject show(DataObject dataObject)
			throws Exception {
		// schoon dataObject
		clearScreen(true, false, true);

		table = new CollectionTable(SessionInfo.class, ActiveUsers.getSessions(dataObject), 10); 
		table.setColumnNames(NAMES);
		table.setColumnLabels(LABELS);
		table.orderByColumn(NAMES[1]);
		table.setColumnSizes(SIZES);
		table.setSortable(true);
		if (readOnly)
			rowActions = new Action[] {null};
		else
			table.setMultipleSelectable();

		// vul dataObject
		String helpId = "esp-label-active-users";
		Header header = new Header(translate(helpId) + " (" + table.getCollection().size() + ")", "screen_name");
		header.setHelpId(helpId);
		dataObject.addUIObject(header);

		TableHelper.createMenu(table, headerActions, rowActions, new SessionTableRowMethod());
		table.reloadPage();
		dataObject.addUIObject(table);
		FloatBar buttons = new FloatBar();
		refresh.setDefault(true);
		buttons.addAction(refresh);
		if (!readOnly) {
			buttons.addAction(finish);
			if (ActiveUsers.isAllLoginsBlocked())
				buttons.addAction(deblock);
			else
				buttons.addAction(block);
		}
		if (dataObject.getCurrentConfig().getLoginPage() != null) {
			buttons.addAction(close);
		}
		dataObject.addUIObject(buttons);

		return dataObject;
	}
	
	/**
	 * De method breekt de geselecteerde sessies af.
	 */
	public DataObject finishSession(DataObject dataObject)
			throws Exception {
		String current = ((HttpDataObject) dataObject).getRequest().getSession().getId();
		Object[] selected = TableHelper.getSelectedItems(table, dataObject);
		for (int i = 0; i < selected.length; i++)
		{
			SessionInfo sessionInfo = (SessionInfo)selected[i];
			if (current.equals(sessionInfo.getSession().getId()))
				throw new Exception("esp-label-current-session-delete-not-allowed");
		}
		
		for (int i = 0; i < selected.length; i++)
		{
			SessionInfo sessionInfo = (SessionInfo)selected[i];
			try {
				sessionInfo.getSession().invalidate();
			} catch (IllegalStateException e) {
				// sessie was al invalidated
			}
		}

		return show(dataObject);
	}

	public DataObject blockLogin(DataObject dataObject)
			throws Exception {
		ActiveUsers.setAllLoginsBlocked(true);
		return show(dataObject);
	}

	public DataObject deblockLogin(DataObject dataObject)
			throws Exception {
		ActiveUsers.setAllLoginsBlocked(false);
		return show(dataObject);
	}

	public void setReadOnly(boolean readOnly) {
		this.readOnly = readOnly;
	}
	
	public String getDefaultAction()
	{
		return SHOW;
	}

	public String getDescription()
	{
		return translate("active-user");
	}
	
	public String getShortDescription()
	{
		return translate("active-user");
	}

	/**
	 * RowMethode voegt een contextmenu toe aan de rijen van de tabel
	 */
	private class SessionTableRowMethod implements TableRowMethod, Serializable {
		private static final long serialVersionUID = -4002310806556663200L;

		public void postprocesCreatedRow(TableRow row, ContextAction[] theRowActions)
				throws Exception {
			SessionInfo sessionInfo = (SessionInfo) row.getObject();
			ContextMenu menu = new ContextMenu();
			for (int i = 0; i < theRowActions.length; i++) {
				if (theRowActions[i] == null)
					continue;
				String name = theRowActions[i].getName();
				ContextAction rowAction = new ContextAction(name);
				rowAction.setAdapter(theRowActions[i].getPageid());
				rowAction.setMethod(theRowActions[i].getMethod());
				if (name.equals("esp-label-finish"))
					rowAction.setEnabled(!sessionInfo.getCurrent());
				menu.addContextMenuItem(rowAction);
			}
			row.setContextMenu(menu);
		}
		
	}
}
