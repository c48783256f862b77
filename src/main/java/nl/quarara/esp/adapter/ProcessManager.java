package nl.quarara.esp.adapter;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Vector;

import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.helpers.TableHelper;
import nl.quarara.esp.servlet.Configuration;
import nl.quarara.esp.uiobjects.Action;
import nl.quarara.esp.uiobjects.ButtonBar;
import nl.quarara.esp.uiobjects.ContextAction;
import nl.quarara.esp.uiobjects.Field;
import nl.quarara.esp.uiobjects.FloatBar;
import nl.quarara.esp.uiobjects.Header;
import nl.quarara.esp.uiobjects.RedirectAction;
import nl.quarara.esp.uiobjects.Table;
import nl.quarara.esp.uiobjects.TableHeader;
import nl.quarara.esp.uiobjects.TableHeaderField;
import nl.quarara.esp.uiobjects.TableRow;

/**
 * Task for the management of a <code>user</code>'s <code>ESPProcess</code>es.
 */
public class ProcessManager extends Adapter {
  private static final long serialVersionUID = -6987828339837503181L;

  public static final String PAGE = ProcessManager.class.getName();

  // action names
  public static final String ACTION_CLOSE = "finish";

  public static final String ACTION_REFRESH = "refresh";

  public static final String ACTION_FINISH_PROCESS = "finishProcess";

  public static final String ACTION_RESUME_PROCESS = "resumeProcess";

  // Field names
  public static final String SELECTED = "Selected";

  // Context variables
  public static final String TRUE = "true";

  public static final String DESCRIPTION = "esp-processes";

  public static final String DESCRIPTION_SHORT = "esp-processes-short";

  public static final String ICON = "processIcons/defaultProcessIcon.gif";

  /** Gets a ProcessManager action */
  public static Action createNewProcessManagerAction(boolean showIcon) {
    Action a = new NewProcessAction("esp-label-processes", ProcessManager.class,
        ACTION_REFRESH);
    if (showIcon) {
      a.setIcon(ICON);
    }
    return a;
  }

  private Header pageHeader;

  private ButtonBar buttonBar;

  private Table processes;

  public ProcessManager(DataObject dataObject) throws Exception {
    super(dataObject);

    processes = new Table("Active_Processes");

    this.setSingleton(true); // only one instance of this class is allowed to run at any time
    showSideBar(false);

    processes.setSelectable(true);
    processes.setMultipleSelect(true);
    processes.setHeight(308);

    pageHeader = new Header("esp-header-processes", "screen_name", null);

    // ---- Add refresh, resume, finish and close buttons ----
    buttonBar = new FloatBar();
    Action refreshAction = new Action("esp-label-refresh", this,
        ProcessManager.ACTION_REFRESH);
    refreshAction.setDefault(true);
    buttonBar.addAction(refreshAction);

    Action resumeAction = new Action("esp-label-resume", this,
        ACTION_RESUME_PROCESS);
    buttonBar.addAction(resumeAction);

    Action finishAction = new Action("esp-label-finish", this,
        ACTION_FINISH_PROCESS);
    buttonBar.addAction(finishAction);
    buttonBar.addAction(new Action("esp-label-close", this, ProcessManager.ACTION_CLOSE));
    initializeProcessTable(dataObject);
    // ---------------------------------------------------------------------
    // Create and add the earlier defined menu to the processTable
    Action[] multiSelectActions = { refreshAction };
    Action[] defaultActions = { resumeAction, finishAction };
    TableHelper.createMenu(processes, multiSelectActions, defaultActions);
  }

  /**
   * This method returns the name of the default action to be executed on initializing this task
   * i.e. when requesting this task.
   * 
   * @return action the default action, for this it is the same as the refresh action
   */
  public String getDefaultAction() {
    return ACTION_REFRESH;
  }

  /**
   * This method is executed before any of the other methods to be executed on this class. It
   * initializes the screen.
   * 
   * @param method name of the method to be executed.
   * @param dataObject dataObject passed on to the method (not used in this method)
   * @throws Exception on down-stream errors
   */
  public void pre(String method, DataObject dataObject) throws Exception {
    clearScreen(true, false);
    this.dataObject.setUIObject(pageHeader);
    this.dataObject.addUIObject(processes);
    this.dataObject.addUIObject(buttonBar);
  }

  /**
   * Refresh Action to reload the process table.
   * 
   * @param dataObject information-object passed on to the action-call
   * @return this adapter's own data object
   */
  public DataObject refresh(DataObject dataObject) {
    loadProcessTable();

    return this.dataObject;
  }

  /**
   * Resumes the <code>ESPProcess</code> selected in the process table.
   * 
   * @param dataObject information-object passed on to the method
   * @throws Exception on down-stream errors
   */
  public DataObject resumeProcess(DataObject dataObject) throws Exception {
    // Determine the selected row
    TableRow selectedRow = null;
    Action executedAction = dataObject.getExecutedActionObject();
    if (executedAction instanceof ContextAction) {
      selectedRow = (TableRow) ((ContextAction) executedAction).getContextedUIObject();
    } else {
      if (executedAction.getObject("row") != null) {
        selectedRow = (TableRow) executedAction.getObject("row");
      } else {
        Table activeProcesses = (Table) dataObject.getScreen().getUIOBjectByName(
            Table.class, "Active_Processes");
        ArrayList selectedRows = activeProcesses.getSelectedRows();
        if (selectedRows.size() > 1) {
          throw new Exception(translate("msg-multiple-select-is-not-allowed-for-resume"));
        } else if (selectedRows.size() == 0) {
          throw new Exception(translate("msg-no-processes-selected"));
        }
        selectedRow = (TableRow) selectedRows.get(0);
      }
    }

    // Get the Process to resume
    Adapter activeProcess = dataObject.getActiveProcesses().getActiveProcessById(
        getProcessKey(selectedRow));

    // redirect to the selected ESPProcess and it's active page
    String page = activeProcess.getClass().getName();
    if (activeProcess instanceof ESPProcess) {
      ESPProcess espProcess = (ESPProcess) activeProcess;
      page = espProcess.getProcessAdapterName(espProcess.getActiveAdapter().getClass().getName());
    }
    RedirectAction ra = new RedirectAction(page, activeProcess.getResumeAction(),
        activeProcess.getProcessId());
    dataObject.addUIObject(ra);

    return dataObject;
  }

  /**
   * Finishes the <code>ESPProcess</code>es selected in the process table.
   * 
   * @param dataObject information-object passed on to the method
   * @throws Exception on down-stream errors
   */
  public DataObject finishProcess(DataObject dataObject) throws Exception {
    ArrayList selectedRows = null;

    Action executedAction = dataObject.getExecutedActionObject();
    if (executedAction instanceof ContextAction) {
      TableRow selectedRow = (TableRow) ((ContextAction) executedAction).getContextedUIObject();
      selectedRows = new ArrayList(1);
      selectedRows.add(selectedRow);
    } else {
      Table activeProcesses = (Table) dataObject.getScreen().getUIOBjectByName(
          Table.class, "Active_Processes");
      selectedRows = activeProcesses.getSelectedRows();
      if (selectedRows.size() == 0) {
        throw new Exception(translate("msg-no-processes-selected"));
      }
    }

    // For every selected row, fetch corresponding adapter.
    for (int i = 0; i < selectedRows.size(); i++) {
      TableRow selectedRow = (TableRow) selectedRows.get(i);
      Adapter adapter = getAdapter(dataObject, getProcessKey(selectedRow));
      // Call the finish-method of the fetched adapter.
      DataObject newDo = dataObject.newInstance();
      newDo.setUIObject(getTaskBar(dataObject));
      adapter.finish(newDo);
    }
    // When all selected processes are removed, refresh and return this dataObject!
    return refresh(dataObject);
  }

  private String getProcessKey(TableRow aRow) {
    Field id = (Field) aRow.getUIOBjectByName(Field.class, "id");
    Field pid = (Field) aRow.getUIOBjectByName(Field.class, "pid");
    return Adapter.getESPProcessId(id.getValue(), pid.getValue());
  }

  /**
   * Returns the active <code>Adapter</code> with the given process key.
   * 
   * @param dObject the data object holding the active processes
   * @param id the process key of the adapter
   * @return The adapter with the given process key.
   */
  private Adapter getAdapter(DataObject dObject, String id) {
    return dObject.getActiveProcesses().getActiveProcessById(id);
  }

  /**
   * Set the table headers in the process table.
   */
  private void initializeProcessTable(DataObject dataObject) {
    // setup table header
    TableHeader th = new TableHeader();
    th.add(new TableHeaderField("esp-label-name", 310));
    th.add(new TableHeaderField("esp-label-started-at", 200));

    // add Table header to table
    processes.setTableHeader(th);
  }

  /**
   * Loads the process-table with the (active) processes of the current <code>User</code>. All
   * active processes are obtained from the <code>ActiveProcesses</code> object of the data
   * object; this manager, the default page and hidden processes are left out.
   */
  private void loadProcessTable() {
    Configuration configuration = (Configuration) dataObject.getSessionAttribute("esp_config");
    String defaultPageId = configuration.getDefaultPage();

    // first empty table
    processes.removeUIObjects(TableRow.class, false);

    ActiveProcesses activeProcesses = dataObject.getActiveProcesses();

    Vector aps = activeProcesses.elements();
    Adapter nextAdapter = null;
    for (int i = 0; i < aps.size(); i++) {
      nextAdapter = (Adapter) aps.get(i);
      if (!(nextAdapter instanceof ProcessManager) &&
        !nextAdapter.getClass().getName().equals(defaultPageId) &&
        !nextAdapter.isHidden()) {

        if (nextAdapter.dataObject == null) {
          nextAdapter.dataObject = dataObject;
        }
        processes.add(createProcessRow(nextAdapter));
      }
    }
  }

  /**
   * Creates a TableRow for given ActiveProcess and adds the necessary fields to it.
   */
  private TableRow createProcessRow(Adapter p) {
    TableRow tr = new TableRow();
    tr.setSelectable(true);

    Field desc = new Field("desc", "text", "desc", translate(p.getDescription()), 90);
    desc.setReadonly(true);
    tr.add(desc);

    String startTime = DateFormat.getDateTimeInstance(
        DateFormat.MEDIUM, DateFormat.LONG, getLocale()).format(p.getStartTime());
    Field started = new Field("started", "text", "started", startTime, 50);
    started.setReadonly(true);
    tr.add(started);

    Field id = new Field("id", "text", "id", p.getClass().getName(), 1);
    id.setReadonly(true);
    id.setHidden(true);
    tr.add(id);

    Field pid = new Field("pid", "number", "pid",
        Integer.toString(p.getProcessId()), 2);
    pid.setReadonly(true);
    pid.setHidden(true);
    tr.add(pid);

    Action a = new Action("esp-label-resume", this, ACTION_RESUME_PROCESS);
    tr.add(a);

    a.putObject("row", tr);

    return tr;
  }

  public String getDescription() {
    return DESCRIPTION_SHORT;
  }

  public String getShortDescription() {
    return DESCRIPTION;
  }

  public String getProcessIconUrl() {
    return ICON;
  }

  public String getResumeAction() {
    return ACTION_REFRESH;
  }
}
