/*
 * Provides an adapter screen that lists, edits, copies and deletes user setting rows through the
 * UserSettingsTable manager, with the subclass supplying the database through getDBData. main
 * builds a paged ODBTable with a search panel and a button bar, and only rebuilds it when the
 * table field is null. Actions created in the constructor name public handler methods on this
 * adapter. The handlers share instance state: the current row, the multi-selection, the form
 * group, the users panel and the popup window. Because of that, a screen-opening handler must run
 * before the handler that acts on it, for example editForm before update or confirmDelete before
 * delete. Every write and lookup uses a condition string built by getSQLstatement.
 */
package nl.quarara.esp.adapter;

import com.ibm.as400.access.ObjectDescription;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.helpers.TableHelper;
import nl.quarara.esp.language.LanguageHelper;
import nl.quarara.esp.uiobjects.Action;
import nl.quarara.esp.uiobjects.CheckBox;
import nl.quarara.esp.uiobjects.CollectionReferenceField;
import nl.quarara.esp.uiobjects.CollectionTable;
import nl.quarara.esp.uiobjects.ComboBox;
import nl.quarara.esp.uiobjects.CommonTable;
import nl.quarara.esp.uiobjects.ConfirmationWindow;
import nl.quarara.esp.uiobjects.Field;
import nl.quarara.esp.uiobjects.FieldGroup;
import nl.quarara.esp.uiobjects.FloatBar;
import nl.quarara.esp.uiobjects.Header;
import nl.quarara.esp.uiobjects.Image;
import nl.quarara.esp.uiobjects.InputComponent;
import nl.quarara.esp.uiobjects.Message;
import nl.quarara.esp.uiobjects.MultiInputComponentPanel;
import nl.quarara.esp.uiobjects.ODBTable;
import nl.quarara.esp.uiobjects.Panel;
import nl.quarara.esp.uiobjects.UserMessageException;
import nl.quarara.esp.uiobjects.Window;
import nl.quarara.esp.util.MethodInvoker;
import nl.quarara.esp.util.ODBCursor;
import nl.quarara.esp.util.Transformer;
import nl.quarara.esp.util.UncachedODBCursor;
import nl.quarara.jsql.DBData;
import nl.quarara.jsql.FreeQuery;
import nl.quarara.jsql.Query;
import nl.quarara.jsql.QueryFactory;
import nl.quarara.suite.db.UserSettingsQuery;
import nl.quarara.suite.db.UserSettingsTable;
import nl.quarara.suite.db.UserSettingsTableDataBean;
import nl.quarara.suite.db.UserSettingsTableManagerFactory;
import nl.quarara.suite.db.impl.UserSettingsTableManager_Impl;

/**
 * Runs as a singleton adapter, so one instance and its fields serve every step of a user's flow.
 * Subclasses only have to supply getDBData.
 */
public abstract class AbstractUserSettingsAdapter extends Adapter
{
  private static final long serialVersionUID = -7410442696060610529L;

  /**
   * Main screen bar. Its refresh, copy and remove-user actions are the same instances reused in
   * the header menu, and its delete action is reused in the row menu.
   */
  private FloatBar fbShow = new FloatBar();
  /**
   * Passed to TableHelper.createMenu as the per-row menu.
   */
  private Action[] rowActions;
  private Action[] headerActions;

  /**
   * Page size for both the main table cursor and the delete confirmation table.
   */
  private int NUMBEROFTABLEROWS = 12;
  /**
   * Null means the next main call runs createTable and queries the rows again. refresh sets it to
   * null on purpose.
   */
  private ODBTable table = null;
  private CommonTable.SearchPanel searchPanel;
  /**
   * Column names that index the parallel arrays LABELS, TRANSFORMERS, SORTABLE and SIZES. For
   * example, index 9 is userEdit, with an empty label, UserEditTransformer, sortable true and
   * width 20. Index 8, extraInfo, is the only column that cannot be sorted.
   */
  private static final String[] NAMES =
    { "userType", "user", "context", "function", "type", "key1", "key2", "key3", "extraInfo", "userEdit", "value" };
  private static final String[] LABELS =
    { "", "user", "context", "function", "type", "key1", "key2", "key3", "extraInfo", "", "value" };
  /**
   * Subset of NAMES that is actually shown. The other columns still exist for searching and input.
   */
  private static final String[] DISPLAY = { "userType", "user", "function", "type", "extraInfo", "userEdit" };
  /**
   * Passed four times to createSearchWithFilterPanel. extraInfo is left out, so it cannot be
   * searched.
   */
  private static final String[] SEARCHNAMES = { "userType", "user", "context", "function", "type", "key1", "key2", "key3", "userEdit",
    "value" };
  private Transformer[] TRANSFORMERS =
    { new UserTypeTransformer(), null, null, null, new TypeTransformer(), null, null, null, null, new UserEditTransformer(), null };
  private boolean[] SORTABLE = { true, true, true, true, true, true, true, true, false, true, true };
  /**
   * The two columns with empty labels get header tooltips, so their icons can still be explained.
   */
  private static final String[] TOOLTIPS = { "userType", "userEdit" };
  private static final short[] SIZES = { 20, 136, 200, 252, 164, 120, 120, 120, 300, 20, 120 };
  /**
   * Inputs keyed by column name and handed to the table. userType and type include an empty option
   * here, and the user column gets a reference field.
   */
  private Map inputComponents = new HashMap();
  /**
   * Filled by confirmDeleteUser and read back by deleteUser, so the two must run in that order.
   */
  private CollectionReferenceField userReferenceField;

  /**
   * Only rows whose type is one of these codes are listed, and only these codes are offered in the
   * type combo box.
   */
  private static final String[] TYPES = { "AC", "CT", "CC", "C2", "TF", "TS", "VS" };
  /**
   * Types that cleanup step 2 checks for a matching TF row.
   */
  private static final String[] FILTER_RELATED_TYPES = { "TS", "NR", "SO", "AC" };

  /**
   * Current row. It is set by editForm, copyForm, copyToUsersForm and confirmDeleteUser, and
   * reassigned in the loops of copyToUsers and delete. createSettings reads its source rows
   * through this field.
   */
  private UserSettingsTable userSettingsTable;

  private static final String[] KEY_NAMES = { "key1", "key2", "key3" };
  /**
   * Set by createForm, then read by update and copy, so a form must have been built first.
   */
  private FieldGroup fg;
  private CollectionReferenceField user;
  /**
   * Replaced on each createUsersPanel call. copyToUsers reads the users from whichever panel was
   * built last.
   */
  private MultiInputComponentPanel usersPanel;
  private FloatBar fbEdit = new FloatBar();
  private FloatBar fbCopy = new FloatBar();
  private FloatBar fbCopyToUsers = new FloatBar();
  private FloatBar fbDelete = new FloatBar();
  /**
   * Selection captured by copyWindow, confirmDelete and copyToUsersForm, and consumed by
   * copyToUsers, delete and createConfirmationTable.
   */
  private Object[] items;
  /**
   * Only copyWindow sets a window here. copyToUsersForm clears it, so copyToUsers closes a popup
   * only when it was started from the popup.
   */
  private Window window;

  public AbstractUserSettingsAdapter(DataObject dao) throws Exception
  {
    super(dao);
    setSingleton(true);

    // Each Action names the handler method on this adapter that runs when the action is chosen.
    Action refresh = new Action("refresh", this, "refresh");
    fbShow.addAction(refresh);
    Action copy = new Action("button-copy", this, "copyWindow");
    fbShow.addAction(copy);
    Action delete = new Action("button-delete", this, "confirmDelete");
    fbShow.addAction(delete);
    Action deleteUser = new Action("button-remove-user", this, "confirmDeleteUser");
    fbShow.addAction(deleteUser);
    Action cleanup = new Action("button-cleanup", this, "cleanup");
    fbShow.addAction(cleanup);
    fbShow.addAction(new Action("button-exit", this, "finish"));

    // Header and row menus reuse the bar's Action instances instead of creating new ones.
    headerActions = new Action[]
      { refresh, copy, deleteUser, cleanup };
    rowActions = new Action[]
      {
          new Action("button-edit", this, "editForm"), new Action("button-copy", this, "copyForm"),
          new Action("button-copy-to-users", this, "copyToUsersForm"), new Action("editable-noteditable", this, "setEditable"), delete,
          deleteUser };

    inputComponents.put("userType", createUserTypeComboBox(true));
    inputComponents.put("type", createTypeComboBox(true));

    // Called before the first AS400UserReferenceField of this adapter is created.
    AS400UserReferenceField.resetUserCollection();
    inputComponents.put("user", new AS400UserReferenceField(dao));

    // Each OK button is the default action and runs validation first. The delete OK does not
    // validate, because its confirmation screen has no inputs.
    fbEdit.addAction(new Action("button-ok", this, "update").setDefault(true).setValidationEnabled(true));
    fbEdit.addAction(new Action("button-cancel", this, "main"));
    fbCopy.addAction(new Action("button-ok", this, "copy").setDefault(true).setValidationEnabled(true));
    fbCopy.addAction(new Action("button-cancel", this, "main"));
    fbCopyToUsers.addAction(new Action("button-ok", this, "copyToUsers").setDefault(true).setValidationEnabled(true));
    fbCopyToUsers.addAction(new Action("button-cancel", this, "main"));
    fbDelete.addAction(new Action("button-ok", this, "delete"));
    fbDelete.addAction(new Action("button-back", this, "main"));
  }

  /**
   * Supplies the database handle for every manager lookup and query in this adapter.
   */
  protected abstract DBData getDBData();

  /**
   * On later calls the cached table is kept but its selection is cleared, so marks left by a
   * previous action do not carry over.
   */
  public DataObject main(DataObject dao) throws Exception
  {
    clearScreen(true, false, true);
    dao.addUIObject(new Header("Title.Settings", "screen_name", null));
    if (table == null)
      createTable();
    else
      table.undoSelections();
    dao.addUIObject(searchPanel);
    dao.addUIObject(table);
    dao.addUIObject(fbShow);
    return dao;
  }

  /**
   * Dropping the table makes main rebuild and requery it, so newly created or deleted rows show
   * up.
   */
  public DataObject refresh(DataObject dao) throws Exception
  {
    table = null;
    return main(dao);
  }

  /**
   * Builds the form with forCopy false, so context and the keys stay editable. OK on fbEdit calls
   * update.
   */
  public DataObject editForm(DataObject dao) throws Exception
  {
    userSettingsTable = (UserSettingsTable) TableHelper.getSelectedItem(dao);
    clearScreen(true, false, true);
    dao.addUIObject(new Header("Title.EditSetting", "screen_name"));
    dao.addUIObject(createForm(dao, false));
    dao.addUIObject(fbEdit);
    return dao;
  }

  /**
   * Opens a popup for copying the selected rows to several users. An empty selection stops here
   * with NothingSelected.
   */
  public DataObject copyWindow(DataObject dao) throws Exception
  {
    items = TableHelper.getSelectedItems(table, dao);
    if (items.length == 0)
    {
      throw new UserMessageException("NothingSelected");
    }
    ConfirmationWindow window = new CopyToUsersConfirmationWindow(new Action("", this, "copyToUsers"));
    ArrayList list = new ArrayList();
    // The users panel is placed before the window's own objects so the inputs appear above its
    // buttons.
    list.add(createUsersPanel(dao));
    list.addAll(window.getUIObjects());
    window.setUiObjects(list);
    this.window = window;
    dao.addUIObject(window);
    return dao;
  }

  /**
   * Works in three passes. First the target users are checked, then every row and user pair is
   * checked, and only then is anything written, so a conflict writes nothing. For example, 2 rows
   * and 3 users give 6 existence checks, then 6 createSettings calls.
   */
  public DataObject copyToUsers(DataObject dao) throws Exception
  {
    // Clears invalid markers from an earlier failed attempt, so only the current errors are
    // marked.
    dao.getScreen().removeInvalidTags();
    ArrayList users = usersPanel.getInputComponents();

    // check for userReference fields with same values
    HashSet values = new HashSet(users.size());
    Iterator iterator = usersPanel.getInputComponents().iterator();
    while (iterator.hasNext())
    {
      AS400UserReferenceField user = (AS400UserReferenceField) iterator.next();
      // A repeated user is marked invalid and the whole request is rejected.
      if (values.contains(user.getValue()))
      {
        user.setInvalidTag();
        throw new UserMessageException("msg-duplicate-entry");
      }
      // A value that validation rejects stops the request with a not-in-collection message.
      user.validate();
      if (user.isInvalid())
      {
        throw new UserMessageException("msg-value-not-in-collection");
      }
      values.add(user.getValue());
    }

    // check if all settings can be created
    for (int i = 0; i < items.length; i++)
    {
      // createSettings reads the source rows through this field, so it must point at the current
      // item.
      userSettingsTable = (UserSettingsTable) items[i];
      UserSettingsTableDataBean bean = userSettingsTable.getUserSettingsTableDataBean();
      iterator = users.iterator();
      while (iterator.hasNext())
      {
        AS400UserReferenceField user = (AS400UserReferenceField) iterator.next();
        // Puts the target user into the row's bean, so the existence check looks at that user's
        // key.
        bean.setUser(user.getValue());
        try
        { // validate that setting can be created
          validateForCreateSetting(bean);
        }
        catch (UserMessageException e)
        {
          // Marks the user whose setting already exists before passing the error on.
          user.setInvalidTag();
          throw e;
        }
      }
    }

    // create settings
    for (int i = 0; i < items.length; i++)
    {
      // Same reassignment as in the check pass, so createSettings copies from this item.
      userSettingsTable = (UserSettingsTable) items[i];
      UserSettingsTableDataBean bean = userSettingsTable.getUserSettingsTableDataBean();
      iterator = users.iterator();
      while (iterator.hasNext())
      {
        AS400UserReferenceField user = (AS400UserReferenceField) iterator.next();
        bean.setUser(user.getValue());
        createSettings(bean);
      }
    }

    // Non-null only when the flow started from copyWindow.
    if (window != null)
    {
      window.closeWindow(dao);
    }
    return refresh(dao);
  }

  /**
   * Shows the selected rows in a read-only confirmation table. OK on fbDelete then calls delete on
   * the same items.
   */
  public DataObject confirmDelete(DataObject dao) throws Exception
  {
    items = TableHelper.getSelectedItems(table, dao);
    clearScreen(true, false, true);
    dao.addUIObject(new Header("Title.RemoveSetting", "screen_name"));
    dao.addUIObject(createConfirmationTable());
    dao.addUIObject(fbDelete);
    return dao;
  }

  /**
   * getSQLstatement includes neither sequenceNumber nor value, so each generalDelete removes every
   * sequence row of that setting. An empty items array deletes nothing.
   */
  public DataObject delete(DataObject dao) throws Exception
  {
    for (int i = 0; i < items.length; i++)
    {
      userSettingsTable = (UserSettingsTable) items[i];
      UserSettingsTableManagerFactory.getInstance(getDBData())
          .generalDelete(getSQLstatement(userSettingsTable.getUserSettingsTableDataBean(), true));
    }
    return refresh(dao);
  }

  /**
   * Flips userEdit on each selected row and hands it to table.updateRow. The local items array
   * leaves the items field untouched.
   */
  public DataObject setEditable(DataObject dao) throws Exception
  {
    Object[] items = TableHelper.getSelectedItems(table, dao);
    for (int i = 0; i < items.length; i++)
    {
      UserSettingsTable item = (UserSettingsTable) items[i];
      item.setUserEdit(!item.getUserEdit());
      table.updateRow(item);
    }
    table.reloadPage();
    return main(dao);
  }

  /**
   * Opens a popup that asks which user's settings to remove. The user field is mandatory.
   */
  public DataObject confirmDeleteUser(DataObject dao) throws Exception
  {
    ConfirmationWindow window = new ConfirmationWindow("confirm_remove_user?", new Action("", this, "deleteUser"));
    ArrayList list = new ArrayList();
    userReferenceField = new AS400UserReferenceField(dao);
    userReferenceField.setMandatory(true);

    Object[] items = TableHelper.getSelectedItems(table, dao, true);
    userSettingsTable = (UserSettingsTable) items[0];
    // When the first selected entry is not null, its user is filled in and locked, so only that
    // user can be chosen.
    if (userSettingsTable != null)
    {
      userReferenceField.setReadonly(true);
      userReferenceField.setValue(userSettingsTable.getUser());
    }

    list.add(userReferenceField);
    list.addAll(window.getUIObjects());
    window.setUiObjects(list);
    dao.addUIObject(window);
    window.setLabel("Title.RemoveUser");
    return dao;
  }

  /**
   * Removes all rows of one user, whatever their context, type or keys. A value that trims to
   * empty is rejected.
   */
  public DataObject deleteUser(DataObject dao) throws Exception
  {
    String user = userReferenceField.getValue().trim();
    if (user.length() == 0)
    {
      throw new UserMessageException("tmp-empty-mandatory");
    }
    // Builds the condition, for example user = 'O''BRIEN' for the value O'BRIEN.
    StringBuffer sb = new StringBuffer();
    sb.append("user");
    sb.append(" = '");
    sb.append(escape(userReferenceField.getValue()));
    sb.append("'");
    UserSettingsTableManagerFactory.getInstance(getDBData()).generalDelete(sb.toString());
    return refresh(dao);
  }

  /**
   * Runs two cleanup steps and then shows a completion message above the refreshed list.
   */
  public DataObject cleanup(DataObject dao) throws Exception
  {
    // step 1: delete settings of users that no longer exist
    HashSet users = new HashSet();
    // Collects the names of the existing users from the ObjectDescription entries.
    Enumeration objects = AS400UserReferenceField.getAS400Users(dao, null);
    while (objects.hasMoreElements())
    {
      users.add(((ObjectDescription) objects.nextElement()).getName());
    }
    // The class is loaded once and cached in a static field. Its simple name, for example
    // UserSettingsTable, is used as the table name in the free query.
    Class clazz = userSettingsTableClass;
    if (clazz == null)
    {
      clazz = userSettingsTableClass = loadClass("nl.quarara.suite.db.UserSettingsTable");
    }
    String className = clazz.getName();
    String boName = className.substring(className.lastIndexOf('.') + 1);

    // SELECT user FROM UserSettingsTable GROUP BY user returns each stored user once.
    StringBuffer buffer = new StringBuffer();
    buffer.append("SELECT ");
    buffer.append("user");
    buffer.append(" FROM ");
    buffer.append(boName);
    buffer.append(" GROUP BY ");
    buffer.append("user");

    // get all users
    FreeQuery qry = QueryFactory.createFreeQuery(
        (UserSettingsTableManager_Impl) UserSettingsTableManagerFactory.getInstance(getDBData()), buffer.toString());
    qry.setCacheable(true);
    Object[][] data = qry.getResultArray();
    buffer.setLength(0);
    boolean first = true;
    // Builds a quoted list of stored users that no longer exist. For example, stored users A, B
    // and C with only B existing give 'A','C'. The first flag stops a leading comma.
    for (int i = 0; i < data.length; i++)
    {
      if (!users.contains(data[i][0]))
      {
        if (first)
        {
          first = false;
        }
        else
        {
          buffer.append(",");
        }
        buffer.append("'");
        buffer.append(data[i][0]);
        buffer.append("'");
      }
    }

    String sql = buffer.toString();
    // An empty list means every stored user still exists, so no IN () condition is issued.
    if (sql.length() > 0)
    {
      UserSettingsTableManagerFactory.getInstance(getDBData())
          .generalDelete(new StringBuffer().append("user").append(" IN (").append(sql).append(")").toString());
    }

    // step 2: delete filter related settings without a matching TF setting
    buffer.setLength(0);
    buffer.append("type");
    buffer.append(" IN (");
    for (int i = 0; i < FILTER_RELATED_TYPES.length; i++)
    {
      buffer.append("'");
      buffer.append(FILTER_RELATED_TYPES[i]);
      buffer.append("'");
      if (i < FILTER_RELATED_TYPES.length - 1)
        buffer.append(",");
    }
    buffer.append(") AND ");
    buffer.append("key1");
    buffer.append(" IS NOT NULL");
    Iterator iterator = new UserSettingsQuery(buffer.toString(), getDBData()).fetchData(null, null, null, 0).iterator();
    while (iterator.hasNext())
    {
      UserSettingsTable userSettingsTable = (UserSettingsTable) iterator.next();
      UserSettingsTableDataBean bean = userSettingsTable.getUserSettingsTableDataBean();
      // The type is switched to TF and the condition is built without function, so any TF row with
      // the same user, context and keys matches, whatever its function.
      bean.setType("TF");
      Query query = QueryFactory.create(getSQLstatement(bean, false));
      query.setCacheable(true);
      // With no such TF row, the row is removed using the condition built from its bean, with
      // function included.
      if (UserSettingsTableManagerFactory.getInstance(getDBData()).getFirstObject(query) == null)
      {
        UserSettingsTableManagerFactory.getInstance(getDBData())
            .generalDelete(getSQLstatement(userSettingsTable.getUserSettingsTableDataBean(), true));
      }
    }

    dao.addUIObject(new Message("cleanup_completed"));
    return refresh(dao);
  }

  /**
   * Maps the label generic to the code G and user to U. Only the table's input components get the
   * empty option, and forms pass false.
   */
  private ComboBox createUserTypeComboBox(boolean emptyOption)
  {
    ComboBox userType = new ComboBox("userType");
    if (emptyOption)
    {
      userType.addOption("", "");
    }
    userType.addOption("generic", "G");
    userType.addOption("user", "U");
    userType.setMandatory(true);
    return userType;
  }

  /**
   * Labels are translated through LanguageHelper, while the values stay the raw type codes.
   */
  private ComboBox createTypeComboBox(boolean emptyOption)
  {
    ComboBox type = new ComboBox("type");
    if (emptyOption)
    {
      type.addOption("", "");
    }
    for (int i = 0; i < TYPES.length; i++)
    {
      type.addOption(LanguageHelper.getString(TYPES[i]), TYPES[i]);
    }
    return type;
  }

  /**
   * Lists only rows whose type is in TYPES and whose sequenceNumber is 0, so each setting appears
   * once. The cursor pages by the full key plus sequenceNumber, NUMBEROFTABLEROWS rows at a time.
   */
  private void createTable() throws Exception
  {
    StringBuffer buffer = new StringBuffer();
    buffer.append("type");
    buffer.append(" IN (");
    for (int i = 0; i < TYPES.length; i++)
    {
      buffer.append("'");
      buffer.append(TYPES[i]);
      buffer.append("'");
      if (i < TYPES.length - 1)
        buffer.append(",");
    }
    buffer.append(")");
    buffer.append(" AND ");
    buffer.append("sequenceNumber");
    buffer.append(" == 0");
    UserSettingsQuery query = new UserSettingsQuery(buffer.toString(), getDBData());
    ODBCursor cursor = new UncachedODBCursor(query.getReader(), query, new String[]
      { "user", "context", "function", "type", "key1", "key2", "key3",
        "sequenceNumber" }, NUMBEROFTABLEROWS);
    table = new ODBTable(query.getReader(), cursor);
    table.setName("UserSettings");
    table.setColumnNames(NAMES);
    table.setColumnLabels(LABELS);
    table.setColumnsToDisplay(DISPLAY);
    table.setDisplayTransformers(TRANSFORMERS);
    table.setColumnSizes(SIZES);
    table.setWidth(986);
    table.setInputComponents(inputComponents);
    table.setSortable(true);
    table.setColumnSortable(SORTABLE);
    table.orderByColumn("user");
    table.setMultipleSelect(true);
    TableHelper.createMenu(table, headerActions, rowActions);
    // Kept in a field because main adds it again on each call without rebuilding the table.
    searchPanel = table.createSearchWithFilterPanel(SEARCHNAMES, SEARCHNAMES, SEARCHNAMES, SEARCHNAMES, false);
    table.reload();
    // Header tooltips are set after reload.
    TableHelper.setHeaderTooltips(table, TOOLTIPS);
  }

  /**
   * Builds the edit or copy form and stores it in fg and user, then fills each input from the
   * current row. The getter named by the input's language code is called, for example
   * invokeGetter(row, "context"). function and type are always read-only. With forCopy, context
   * and the keys are locked too.
   */
  private FieldGroup createForm(DataObject dao, boolean forCopy) throws Exception
  {
    fg = new FieldGroup();
    ComboBox userType = createUserTypeComboBox(false);
    userType.setValueAsString(userSettingsTable.getUserType());
    fg.add(userType);
    user = new AS400UserReferenceField(dao);
    user.setMandatory(true);
    fg.add(user);
    Field field = new Field("context");
    if (forCopy)
    {
      field.setReadonly(true);
    }
    fg.add(field);
    field = new Field("function");
    field.setReadonly(true);
    fg.add(field);
    ComboBox type = createTypeComboBox(false);
    type.setReadonly(true);
    fg.add(type);
    for (int i = 0; i < KEY_NAMES.length; i++)
    {
      field = new Field(KEY_NAMES[i]);
      if (forCopy)
        field.setReadonly(true);
      fg.add(field);
    }
    CheckBox editable = new CheckBox("userEdit");
    fg.add(editable);
    // Transfer data from userSettingsTable to fields in the FieldGroup.
    Class clazz = inputComponentClass;
    if (clazz == null)
    {
      clazz = inputComponentClass = loadClass("nl.quarara.esp.uiobjects.InputComponent");
    }
    Iterator iterator = fg.getUIObjects(clazz, true).iterator();
    while (iterator.hasNext())
    {
      InputComponent ic = (InputComponent) iterator.next();

      // Actions carry no data. In copy mode the user field stays blank, so a target user has to be
      // entered.
      if (ic instanceof Action || forCopy && "user".equals(ic.getLanguageCode()))
        continue;

      Object value = MethodInvoker.invokeGetter(userSettingsTable, ic.getLanguageCode());

      // Relies on the getters returning String for fields and combo boxes and Boolean for the
      // userEdit checkbox. Any other type fails the cast.
      if (ic instanceof Field)
      {
        ((Field) ic).setValue((String) value);
      }
      else if (ic instanceof ComboBox)
      {
        ((ComboBox) ic).setValueAsString((String) value);
      }
      else if (ic instanceof CheckBox)
      {
        ((CheckBox) ic).setValue(((Boolean) value).booleanValue());
      }
    }
    return fg;
  }

  /**
   * Copies every row of the current source setting into bean, setting each row's sequence number
   * and value before create. For example, source rows 0, 1 and 2 give three creates. The existence
   * check runs only on the row with sequence number 0.
   */
  private void createSettings(UserSettingsTableDataBean bean) throws Exception
  {
    Iterator iterator = getAllSettings(userSettingsTable.getUserSettingsTableDataBean()).iterator();
    while (iterator.hasNext())
    {
      UserSettingsTable userSettingsTable = (UserSettingsTable) iterator.next();
      if (userSettingsTable.getSequenceNumber() == 0)
      {
        validateForCreateSetting(bean);
      }
      bean.setSequenceNumber(userSettingsTable.getSequenceNumber());
      bean.setValue(userSettingsTable.getValue());
      UserSettingsTableManagerFactory.getInstance(getDBData()).create(bean);
    }
  }

  /**
   * Fetches every row that shares the bean's full key, including function, whatever its sequence
   * number.
   */
  private Collection getAllSettings(UserSettingsTableDataBean bean) throws Exception
  {
    Query query = QueryFactory.create(getSQLstatement(bean, true), "sequenceNumber");
    query.setCacheable(true);
    return UserSettingsTableManagerFactory.getInstance(getDBData()).getCollection(query);
  }

  /**
   * Rejects the bean with already-exists when any row matches its key, including function.
   * Sequence number and value are not compared.
   */
  private void validateForCreateSetting(UserSettingsTableDataBean bean) throws Exception
  {
    Query query = QueryFactory.create(getSQLstatement(bean, true));
    query.setCacheable(true);
    if (UserSettingsTableManagerFactory.getInstance(getDBData()).getFirstObject(query) != null)
    {
      throw new UserMessageException("already-exists");
    }
  }

  /**
   * Full-screen variant of the copy-to-users flow. The form is read-only and only the users panel
   * takes input.
   */
  public DataObject copyToUsersForm(DataObject dao) throws Exception
  {
    items = TableHelper.getSelectedItems(table, dao, true);
    userSettingsTable = (UserSettingsTable) items[0];
    window = null;
    clearScreen(true, false, true);
    dao.addUIObject(new Header("Title.CopySettingToUsers", "screen_name"));
    dao.addUIObject(createForm(dao, false));
    fg.setReadonly();
    dao.addUIObject(createUsersPanel(dao));
    dao.addUIObject(fbCopyToUsers);
    return dao;
  }

  /**
   * Each call creates a new panel with a reference field as its template and replaces usersPanel.
   */
  private Panel createUsersPanel(DataObject dao) throws Exception
  {
    usersPanel = new MultiInputComponentPanel(new AS400UserReferenceField(dao));
    return usersPanel;
  }

  /**
   * Checks the user, writes each input back through the setter named by its language code, then
   * updates the row and returns to the list.
   */
  public DataObject update(DataObject dao) throws Exception
  {
    user.validate();
    if (user.isInvalid())
    {
      throw new UserMessageException("value_not_in_collection");
    }

    UserSettingsTableDataBean bean = userSettingsTable.getUserSettingsTableDataBean();
    Class clazz = inputComponentClass;
    if (clazz == null)
    {
      clazz = inputComponentClass = loadClass("nl.quarara.esp.uiobjects.InputComponent");
    }
    Iterator iterator = fg.getUIObjects(clazz, true).iterator();
    while (iterator.hasNext())
    {
      InputComponent ic = (InputComponent) iterator.next();

      if (ic instanceof Action)
        continue;

      if (ic instanceof CheckBox)
      {
        // Checkboxes are written as Boolean, matching the Boolean that createForm read.
        MethodInvoker.invokeSetter(bean, ic.getLanguageCode(), new Boolean(((CheckBox) ic).isChecked()));
      }
      else
      {
        // A blank input over a null bean value is skipped, so the null survives and still matches
        // IS NULL conditions. For example, key3 null with a blank field stays null, but key3 "X"
        // with a blank field becomes "".
        if (ic.getValue().trim().length() == 0 && MethodInvoker.invokeGetter(bean, ic.getLanguageCode()) == null)
        {
          continue;
        }
        MethodInvoker.invokeSetter(bean, ic.getLanguageCode(), ic.getValue());
      }
    }
    userSettingsTable.update(bean);
    table.updateRow(userSettingsTable);
    table.reloadPage();
    return main(dao);
  }

  /**
   * Opens the form in copy mode. OK on fbCopy then calls copy.
   */
  public DataObject copyForm(DataObject dao) throws Exception
  {
    userSettingsTable = (UserSettingsTable) TableHelper.getSelectedItem(dao);
    clearScreen(true, false, true);
    dao.addUIObject(new Header("Title.CopySetting", "screen_name"));
    dao.addUIObject(createForm(dao, true));
    dao.addUIObject(fbCopy);
    return dao;
  }

  /**
   * Same transfer as update, except the edited bean is then stored as new rows by createSettings
   * and not as an update.
   */
  public DataObject copy(DataObject dao) throws Exception
  {
    user.validate();
    if (user.isInvalid())
    {
      throw new UserMessageException("value_not_in_collection");
    }
    UserSettingsTableDataBean bean = userSettingsTable.getUserSettingsTableDataBean();
    Class clazz = inputComponentClass;
    if (clazz == null)
    {
      clazz = inputComponentClass = loadClass("nl.quarara.esp.uiobjects.InputComponent");
    }
    Iterator iterator = fg.getUIObjects(clazz, true).iterator();
    while (iterator.hasNext())
    {
      InputComponent ic = (InputComponent) iterator.next();

      if (ic instanceof Action)
        continue;

      if (ic instanceof CheckBox)
      {
        MethodInvoker.invokeSetter(bean, ic.getLanguageCode(), new Boolean(((CheckBox) ic).isChecked()));
      }
      else
      {
        // Same blank-input rule as update, so unset keys stay null in the copy.
        if (ic.getValue().trim().length() == 0 && MethodInvoker.invokeGetter(bean, ic.getLanguageCode()) == null)
        {
          continue;
        }
        MethodInvoker.invokeSetter(bean, ic.getLanguageCode(), ic.getValue());
      }
    }
    createSettings(bean);
    return refresh(dao);
  }

  /**
   * Builds a WHERE condition on user, context, an optional function, type and key1 to key3. A null
   * value becomes IS NULL and any other value an escaped literal. For example, user U1, null
   * context, function F, type TF and keys K, null, null give: user = 'U1' AND context IS NULL AND
   * function = 'F' AND type = 'TF' AND key1 = 'K' AND key2 IS NULL AND key3 IS NULL.
   */
  private String getSQLstatement(UserSettingsTableDataBean bean, boolean includeFunction) throws Exception
  {
    StringBuffer sb = new StringBuffer();
    sb.append("user");
    if (bean.getUser() == null)
    {
      sb.append(" IS NULL AND ");
    }
    else
    {
      sb.append(" = '");
      sb.append(escape(bean.getUser()));
      sb.append("' AND ");
    }

    sb.append("context");
    if (bean.getContext() == null)
    {
      sb.append(" IS NULL AND ");
    }
    else
    {
      sb.append(" = '");
      sb.append(escape(bean.getContext()));
      sb.append("' AND ");
    }
    if (includeFunction)
    {
      sb.append("function");
      if (bean.getFunction() == null)
      {
        sb.append(" IS NULL AND ");
      }
      else
      {
        sb.append(" = '");
        sb.append(escape(bean.getFunction()));
        sb.append("' AND ");
      }
    }
    sb.append("type");
    if (bean.getType() == null)
    {
      sb.append(" IS NULL AND ");
    }
    else
    {
      sb.append(" = '");
      sb.append(escape(bean.getType()));
      sb.append("' AND ");
    }
    sb.append("key1");
    if (bean.getKey1() == null)
    {
      sb.append(" IS NULL AND ");
    }
    else
    {
      sb.append(" = '");
      sb.append(escape(bean.getKey1()));
      sb.append("' AND ");
    }
    sb.append("key2");
    if (bean.getKey2() == null)
    {
      sb.append(" IS NULL AND ");
    }
    else
    {
      sb.append(" = '");
      sb.append(escape(bean.getKey2()));
      sb.append("' AND ");
    }
    sb.append("key3");
    if (bean.getKey3() == null)
    {
      // The last clause has no trailing AND, which closes the condition.
      sb.append(" IS NULL");
    }
    else
    {
      sb.append(" = '");
      sb.append(escape(bean.getKey3()));
      sb.append("'");
    }
    return sb.toString();
  }

  // Doubles single quotes so a value cannot end the string literal in a condition.
  private static String escape(String value)
  {
    // Callers check for null first, because String.replace on a null receiver throws
    // NullPointerException.
    return value.replace("'", "''");
  }

  /**
   * Uses the same column setup as the main table, but without menus, input components or a search
   * panel.
   */
  private CollectionTable createConfirmationTable() throws Exception
  {
    ArrayList list = new ArrayList(items.length);
    for (int i = 0; i < items.length; i++)
    {
      list.add(items[i]);
    }
    CollectionTable table = new CollectionTable(new UserSettingsQuery(null, getDBData()).getReader(), list, NUMBEROFTABLEROWS);
    table.setColumnNames(NAMES);
    table.setColumnLabels(LABELS);
    table.setColumnsToDisplay(DISPLAY);
    table.setDisplayTransformers(TRANSFORMERS);
    table.setColumnSizes(SIZES);
    table.setWidth(986);
    table.setSortable(true);
    table.setColumnSortable(SORTABLE);
    table.orderByColumn("user");
    table.reload();
    return table;
  }

  /**
   * Turns on validation for the OK action and returns it unwrapped, so OK calls copyToUsers with
   * the users panel validated.
   */
  private class CopyToUsersConfirmationWindow extends ConfirmationWindow
  {
    public CopyToUsersConfirmationWindow(Action action)
    {
      super("confirm_action?", action);
      action.setValidationEnabled(true);
      setLabel("Title.CopySettingToUsers");
    }

    protected Action rewrapAction(Action action)
    {
      return action; // Do not rewrap the Action instance
    }

    private static final long serialVersionUID = 1L;
  }

  /**
   * Shows G as group.png and U as user.png, and any other value as nix.gif. The translated user
   * type description becomes the image text.
   */
  private class UserTypeTransformer implements Transformer
  {
    public Object transform(Object object)
    {
      String userType = object.toString();
      String image;
      if ("G".equals(userType))
      {
        image = "group.png";
      }
      else if ("U".equals(userType))
      {
        image = "user.png";
      }
      else
      {
        image = "nix.gif";
      }
      return new Image(LanguageHelper.getString(getUserTypeDescription(userType)), image).setHeight("16").setAlignment("center");
    }

    private static final long serialVersionUID = 1L;
  }

  /**
   * Shows the translated text for the raw type code.
   */
  private class TypeTransformer implements Transformer
  {
    public Object transform(Object object)
    {
      return LanguageHelper.getString(object.toString());
    }

    private static final long serialVersionUID = 1L;
  }

  /**
   * Shows nothing when userEdit is false and an edit icon when it is true.
   */
  private class UserEditTransformer implements Transformer
  {
    public Object transform(Object object)
    {
      boolean userEdit = ((Boolean) object).booleanValue();
      if (!userEdit)
      {
        return "";
      }
      else
      {
        return new Image(LanguageHelper.getString("userEdit"), "application_edit.png").setHeight("16").setAlignment("center");
      }
    }

    private static final long serialVersionUID = 1L;
  }

  /**
   * Class caches filled on first use through loadClass.
   */
  private static Class userSettingsTableClass;
  private static Class inputComponentClass;

  /**
   * Returns the language key for a user type code, and null for any other code.
   */
  private String getUserTypeDescription(String userType)
  {
    if ("G".equals(userType))
      return "generic";
    if ("U".equals(userType))
      return "user";
    return null;
  }

  public String getDescription()
  {
    return translate("Process.Settings");
  }

  /**
   * Returns the language key itself, unlike getDescription, which translates it.
   */
  public String getShortDescription()
  {
    return "Process.Settings.short";
  }

  /**
   * Turns the checked ClassNotFoundException into a NoClassDefFoundError that keeps the original
   * exception as its cause.
   */
  static Class loadClass(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e)
    {
      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    }
  }

}
