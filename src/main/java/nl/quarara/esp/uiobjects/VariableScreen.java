/*
 * Renders a screen whose elements sit in nested absolute layouts described by a layout text, and
 * lets a user rearrange, relabel, add and remove those elements in an edit mode. The constructor
 * runs initialize, which takes the stored layout for the screen's name from the session's
 * SettingsStore, or else the default layout. It applies any width/height prefix and parses the
 * text into AbsoluteLayoutImpl and TabbedPanelImpl children, asking the subclass's createUIObject
 * for each named element. The edit toolbar and context menus switch edit mode, open a selection
 * window listing elements not yet placed, and save, restore or cancel changes. Drag-and-drop
 * listeners and updateField keep the layouts, the used-name list and the selection window in step,
 * and parseLayoutToString turns the live layouts back into text for storage.
 */
package nl.quarara.esp.uiobjects;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Stack;

import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.event.DragAndDropEventListener;
import nl.quarara.esp.language.LanguageHelper;
import nl.quarara.esp.language.TranslationHelperImpl;
import nl.quarara.esp.servlet.ESPSessionContext;
import nl.quarara.esp.servlet.ESPTranslationContext;
import nl.quarara.esp.util.DragAndDropBean;
import nl.quarara.jeelog.Log;
import nl.quarara.vegas.SettingsStore;

/**
 * Subclasses supply the set of elements through three abstract hooks; the rest manages the layout
 * text, edit mode and the editing UI.
 */
public abstract class VariableScreen extends UIObject
{
  private static final long    serialVersionUID                  = -9143228002125003131L;

  /**
   * Stored as "true" or removed with null; getEditable compares against "true", so any other value
   * counts as not editable.
   */
  public static final String   ATTRIBUTE_EDITABLE                = "editable";
/**
 * Set to "true" while editing and cleared on leaving; isInEditMode reads it, and the layouts,
 * tabbed panels and toolbar derive their state from it.
 */
public static final String ATTRIBUTE_IN_EDIT_MODE = "inEditMode";

  public static final String   tag                               = "variable-screen";

  /**
   * Layout text used when nothing is stored for this screen's name, and again by
   * restoreLayoutToDefault and as the fallback in restoreLayoutToLatest.
   */
  String                       defaultLayout;
  /**
   * Root container, always parsed under the name "$root"; it is replaced whenever the layout is
   * reparsed and is the source for parseLayoutToString and the selection tree.
   */
  AbsoluteLayout               mainLayout;
  /**
   * Built once by getSelectionWindow and reused afterwards; setInEditMode takes it off the screen
   * when edit mode ends.
   */
  Window                       selectionWindow;
  /**
   * Cached by getEditToolBar, which looks it up again as the first EditToolBar child before
   * building a new one.
   */
  ToolBar                      toolBar;
  Tree                         selectionTree;

  /**
   * Pool of reusable buffers for getStringBuffer and returnStringBuffer; created on the first
   * return.
   */
  private Stack                stringBufferStack;
  /**
   * Names of elements currently placed in the layouts. buildSelectionWindowLayout leaves these out
   * of the element list, so an element can be placed only once; parsing and drops add names,
   * removeUIObject and the restore methods remove them.
   */
  HashSet                      usedUIObjectsNameList             = new HashSet();
  /**
   * Names handed out to nested containers ("$1", "$2", ...); getUnUsedName checks this and the
   * next three lists to pick a free numbered name.
   */
  ArrayList                    usedAbsoluteLayouts               = new ArrayList(2);
  /**
   * Names "$tab1", "$tab2", ... given to layouts created inside new tabs.
   */
  ArrayList                    usedAbsoluteLayoutsForTabbedPanels= new ArrayList(2);
  /**
   * Names of free-text labels ("customLabel1", ...), filled from parsed text as well as from new
   * drops.
   */
  ArrayList                    usedCustomLabels                  = new ArrayList(2);
  /**
   * Names of tabbed panels ("$tabbedPanel1", ...), filled by parsing and by new drops.
   */
  ArrayList                    usedTabbedPanels                  = new ArrayList(0);

  /**
   * Container inside the selection window holding one draggable entry per unplaced element plus
   * three creation entries; buildSelectionWindowLayout clears and refills it in place.
   */
  private AbsoluteLayout       selectionWindowLayout;

  /**
   * Taken from the translation context when the instance is created; used for tooltips and window
   * labels.
   */
  TranslationHelperImpl        translator                        = (TranslationHelperImpl) ESPTranslationContext.getTranslationHelper();

  @Override
  public String getTag()
  {
    return tag;
  }

  /**
   * The name is set before initialize because getStoredLayout looks up the stored layout by that
   * name.
   */
  public VariableScreen(String name, String defaultLayout) throws Exception
  {
    setName(name);
    this.defaultLayout = defaultLayout;
    initialize();
  }

// deze methodes dienen overschreven te worden afhankelijk van de te volgen business logica
  public abstract UIObject createUIObject(String objectName) throws Exception;
  /**
   * Called through removeUIObject whenever an element is taken off the screen, before its name is
   * dropped from the used-name list.
   */
  public abstract void deleteUIObject(String objectName) throws Exception;
  /**
   * Each key is an element name that createUIObject can build and each value its display label; a
   * blank label falls back to the name in the selection window.
   */
  public abstract Map getUIObjectKeyLabelPairs() throws Exception;

  /**
   * Does nothing once mainLayout exists, so repeated calls do not add a second root. Otherwise the
   * stored layout wins over the default, and a prefix before "<--||" may carry the screen size:
   * "width:800;height:600;<--||..." gives width 800, the text between "width:" and the next ';',
   * and height 600.
   */
  public void initialize() throws Exception
  {
    if ( mainLayout != null )
      return;

    String storedLayout = getStoredLayout();
    String layout = storedLayout == null ? defaultLayout : storedLayout;
    int endOfScreenSettings = layout.indexOf("<--||");
    // The prefix is read only when the marker is past position 0; the whole string, prefix
    // included, is then handed to the parser.
    if (endOfScreenSettings > 0 )
    {
      String screenSettings = layout.substring(0, endOfScreenSettings);
      int startOfWidth = screenSettings.indexOf("width:");
      if ( startOfWidth > -1 )
      {
        int endOfWidth = screenSettings.indexOf(";",startOfWidth + 6);
        this.setWidth(Integer.valueOf(screenSettings.substring(startOfWidth + 6, endOfWidth)));
      }
      int startOfHeight = screenSettings.indexOf("height:");
      if ( startOfHeight > -1 )
      {
        int endOfHeight = screenSettings.indexOf(";",startOfHeight + 7);
        this.setHeight(Integer.valueOf(screenSettings.substring(startOfHeight + 7, endOfHeight)));
      }
    }
    // The root is always named "$root", which AbsoluteLayoutImpl checks to give it no context menu
    // of its own.
    mainLayout = parseLayoutFromString("$root", layout );
    addUIObject(mainLayout);

  }

  /**
   * Returns null outside edit mode. The menu is built once and found again as the first
   * EditContextMenu child; its one action opens the selection window on the current DataObject
   * unless the session screen already shows it.
   */
  @SuppressWarnings("serial")
  public ContextMenu getEditContextMenu() throws Exception
  {
    if ( !isInEditMode() )
      return null;

    EditContextMenu contextMenu = (EditContextMenu) getFirstUIObject(EditContextMenu.class, null, false);

    if ( contextMenu == null )
    {
      contextMenu = new EditContextMenu();

      ContextAction addRemoveElementsContextAction = new ContextAction("add-remove-elements")
      {
        private static final long serialVersionUID = 1L;

        public boolean execute(DataObject dataObject) throws Exception
        {
          if (! VariableScreen.this.isSelectionWindowActive() )
            dataObject.addUIObject(VariableScreen.this.getSelectionWindow());
          return true;
        };
      }
      ;
      addRemoveElementsContextAction.setIcon("application_view_detail.png");
      addRemoveElementsContextAction.setEnabled(!isSelectionWindowActive());
      contextMenu.addContextMenuItem(addRemoveElementsContextAction);
      LanguageHelper.translate(contextMenu, ESPTranslationContext.getTranslationHelper().getLocale());

      addUIObject( contextMenu );
    }

    contextMenu.setName("contextMenuForVariableScreen"); // een name is noodzakelijk om later weer terugvond-baar te zijn

    return contextMenu;
  }
  /**
   * Fetches the Screen kept as a session attribute and checks for a Window named
   * "#selectionWindow#", the name getSelectionWindow gives its window, so the same window is not
   * added twice.
   */
  private boolean isSelectionWindowActive()
  {
    Screen screen = (Screen) ESPSessionContext.getSessionAttribute("esp_scr&8n%");
    return ( screen.getUIOBjectByName(Window.class,"#selectionWindow#" ) != null );
  }
  
  /**
   * Returns null unless the editable attribute is "true". The toolbar is built on first use and
   * reused afterwards; on every call each action's enabled state is recomputed. Any exception,
   * checked or not, leaves through rethrow.
   */
  @SuppressWarnings("serial")
  public ToolBar getEditToolBar()
  {
    try
    {
    if ( !getEditable() )
      return null;

    toolBar = (EditToolBar) getFirstUIObject(EditToolBar.class, null, false);

    if ( toolBar == null )
    {
      toolBar = new EditToolBar();

      Action alignLeftAction = new Action();
      Action alignRightAction = new Action();
      Action alignTopAction = new Action();
      Action alignBottomAction = new Action();
      Action horizontalLineSpacingAction = new Action();
      Action verticalLineSpacingAction = new Action();
      Action horizontalSizeAction = new Action();
      Action verticalSizeAction = new Action();
      Action labelSizeAction = new Action();

      // Asks for confirmation before dropping the stored layout and reparsing the default.
      Action restoreAction = new Action("restore")
      {
        private static final long serialVersionUID = 7701809939132995998L;

        public boolean execute(DataObject dataObject) throws Exception
        {
          if ( VariableScreen.this.isInEditMode() )
            confirmReplaceDefault(dataObject);
          return true;
        };
      };
      // In edit mode the current layout is serialized and stored, then edit mode flips; since this
      // action is enabled only in edit mode, it ends editing.
      Action saveAction = new Action("save")
      {
        private static final long serialVersionUID = 7701809939132995998L;

        public boolean execute(DataObject dataObject) throws Exception
        {
          if ( VariableScreen.this.isInEditMode() )
            storeLayout( null );
          VariableScreen.this.setInEditMode(dataObject, !VariableScreen.this.isInEditMode());
          return true;
        };
      };
      // Asks for confirmation, then reloads the last stored layout and leaves edit mode.
      Action exitAction = new Action("cancel")
      {
        private static final long serialVersionUID = 7701809939132995998L;

        public boolean execute(DataObject dataObject) throws Exception
        {
          if ( VariableScreen.this.isInEditMode() )
            confirmCancelDefault(dataObject);
          return true;
        };
      };
      Action getSelectionWindowAction = new Action("elements")
      {
        private static final long serialVersionUID = 7701809939132995998L;

        public boolean execute(DataObject dataObject) throws Exception
        {
          if (! VariableScreen.this.isSelectionWindowActive() )
            dataObject.addUIObject(VariableScreen.this.getSelectionWindow());
          return true;
        };
      };
      // Same body as save, but enabled only outside edit mode, so it enters edit mode without
      // storing anything.
      Action editAction = new Action("edit")
      {
        private static final long serialVersionUID = 7701809939132995998L;

        public boolean execute(DataObject dataObject) throws Exception
        {
          if ( VariableScreen.this.isInEditMode() )
            storeLayout( null );
          VariableScreen.this.setInEditMode(dataObject, !VariableScreen.this.isInEditMode());
          return true;
        };
      };
      // Asks the browser to rebuild this screen by id; hidden unless debug logging is on, like the
      // edit-as-string action below.
      Action initScreenAction = new Action();

      // Opens a window with the stored layout text, or a message when nothing is stored.
      Action editScreenAsStringAction = new Action("edit-screen-string")
      {
        private static final long serialVersionUID = 7701809939132995998L;

        public boolean execute(DataObject dataObject) throws Exception
        {
          Window editScreenAsStringWindow = getEditScreenAsStringWindow();
          if ( editScreenAsStringWindow != null )
            dataObject.addUIObject(editScreenAsStringWindow);
          else
            dataObject.addUIObject( new Message( "Geen opgeslagen schermdata gevonden.") );
          return true;
        };
      };

      // Alignment, spacing and sizing run in the browser on the selected elements; the server
      // supplies only the script call and the translated tooltip.
      alignLeftAction.setJavaScriptInstruction("alignSelAbsles('left');");
      alignLeftAction.setTooltip(translator.translateFirstToUpper("align-left"));
      alignRightAction.setJavaScriptInstruction("alignSelAbsles('right');");
      alignRightAction.setTooltip(translator.translateFirstToUpper("align-right"));
      alignTopAction.setJavaScriptInstruction("alignSelAbsles('top');");
      alignTopAction.setTooltip(translator.translateFirstToUpper("align-top"));
      alignBottomAction.setJavaScriptInstruction("alignSelAbsles('bottom');");
      alignBottomAction.setTooltip(translator.translateFirstToUpper("align-bottom"));
      horizontalLineSpacingAction.setJavaScriptInstruction("setSpacingSelAbsles('horizontal');");
      horizontalLineSpacingAction.setTooltip(translator.translateFirstToUpper("horizontal-linespacing"));
      verticalLineSpacingAction.setJavaScriptInstruction("setSpacingSelAbsles('vertical');");
      verticalLineSpacingAction.setTooltip(translator.translateFirstToUpper("vertical-linespacing"));
      horizontalSizeAction.setJavaScriptInstruction("sizeSelAbsles('horizontal');");
      horizontalSizeAction.setTooltip(translator.translateFirstToUpper("horizontal-size"));
      verticalSizeAction.setJavaScriptInstruction("sizeSelAbsles('vertical');");
      verticalSizeAction.setTooltip(translator.translateFirstToUpper("vertical-size"));
      labelSizeAction.setJavaScriptInstruction("sizeLabelSelAbsles();");
      labelSizeAction.setTooltip(translator.translateFirstToUpper("label-size"));

      initScreenAction.setJavaScriptInstruction("rebuildScreen('"+getId()+"');");
      initScreenAction.setHidden( !Log.debug() );
      initScreenAction.setLabel("init-screen");

      editScreenAsStringAction.setHidden( !Log.debug() );

      toolBar.addAction(alignLeftAction, "shape_align_left.png");
      toolBar.addAction(alignRightAction,"shape_align_right.png");
      toolBar.addAction(alignTopAction,"shape_align_top.png");
      toolBar.addAction(alignBottomAction,"shape_align_bottom.png");
      toolBar.addAction(horizontalLineSpacingAction,"text_horizontal_linespacing.png");
      toolBar.addAction(verticalLineSpacingAction,"text_linespacing.png");
      toolBar.addAction(horizontalSizeAction,"horizontal_size.png");
      toolBar.addAction(verticalSizeAction,"vertical_size.png");
      toolBar.addAction(labelSizeAction,"horizontal_size_label.png");
      toolBar.addAction(initScreenAction,"wrench.png");
      toolBar.addAction(editScreenAsStringAction,"application_form_edit.png");
      toolBar.addAction(restoreAction,"arrow_undo.png");
      toolBar.addAction(saveAction,"disk.png");
      toolBar.addAction(exitAction,"cancel.png");
      toolBar.addAction(getSelectionWindowAction,"application_view_detail.png");
      toolBar.addAction(editAction,"pencil.png");
      // Translation runs after every action is added, so each one gets a translated label.
      LanguageHelper.translate(toolBar, translator.getLocale());
      toolBar.setLeft(0);
      toolBar.setTop(0);
      toolBar.setDragable( true );

      addUIObject(toolBar);
    }
    // Example: outside edit mode "edit" gets enabled=true while "save", "cancel", the alignment
    // actions and the rest get false; entering edit mode reverses every one of them.
    boolean isInEditMode = isInEditMode();
    ArrayList uiObjects = toolBar.getUIObjects();
    for ( int i = 0; i < uiObjects.size(); i++ )
    {
      UIObject o = (UIObject) uiObjects.get(i);
      if (o instanceof Action )
        ((Action) o).setEnabled( "edit".equals(o.getName() ) ? !isInEditMode : isInEditMode );
    }
    return toolBar;
    }
    catch ( Throwable e )
    {
      throw rethrow( e );
    }
  }

  
  /**
   * Returns null when no layout is stored. The text shown is the part after "<--||" (5
   * characters), so "width:800;<--||name=a" shows "name=a"; text without the marker is shown
   * whole.
   */
  @SuppressWarnings("serial")
  private Window getEditScreenAsStringWindow() throws Exception 
  {
    Window window = new Window();
    window.setLabel("variablescreen-as-string");
    window.setTop("15%");
    window.setLeft("15%");
    window.setZIndex("99999");
    window.setWidth(770);
    window.setHeight(370);
    
    final TextArea textArea = new TextArea();
    
    String storedLayout = getStoredLayout();
    if ( storedLayout == null )
      return null;

    int startOfLayout = storedLayout.indexOf("<--||");
    String layout = "";
    if ( startOfLayout > -1 )
      layout = storedLayout.substring(startOfLayout + 5);
    else
      layout = storedLayout;

    textArea.setValueAsString( layout );
    textArea.setLength(92);
    textArea.setHeight(20);
    textArea.setCSSClass("non-proportional");
    window.addUIObject(textArea);

    FloatBar bar = new FloatBar();
    bar.addAction( new Action( "update" )
    {
      private static final long serialVersionUID = 1L;

      // Stores the edited text, to which storeLayout adds the current width/height prefix, flips
      // edit mode and swaps mainLayout for a fresh parse of the same text.
      public boolean execute(DataObject dataObject) throws Exception
      {
        storeLayout( textArea.getValue() );
        window.closeWindow(dataObject);
        VariableScreen.this.setInEditMode( dataObject, !VariableScreen.this.isInEditMode() );
        // The old root is removed before the new one is parsed and added, so the screen holds a
        // single root.
        VariableScreen.this.removeUIObject( mainLayout, false );
        mainLayout = parseLayoutFromString("$root", textArea.getValue() );
        VariableScreen.this.addUIObject(mainLayout);
        return true;
      }
    }
    );
    bar.addAction( new Action( "close" )
    {
      private static final long serialVersionUID = 1L;

      public boolean execute(DataObject dataObject) throws Exception
      {
        window.closeWindow(dataObject);
        return true;
      }
    }.setDefault(true)
    );

    window.addUIObject( bar );

    return window;
  }

  /**
   * Wraps restoreLayoutToDefault in a confirmation window; only the confirm action runs it.
   */
  @SuppressWarnings("serial")
  private void confirmReplaceDefault(DataObject dataObject)
  {
    try
    {
      dataObject.addUIObject
      (
        new ConfirmationWindow
        (
          "confirmation"
          , "question-are-you-sure-you-want-to-restore-to-defaults"
          , new Action()
          {
            private static final long serialVersionUID = 1L;

            public boolean execute(DataObject dataObject) throws Exception
            {
              restoreLayoutToDefault(dataObject);
              return true;
            }
          }
        )
      );
    }
    catch ( Throwable e )
    {
      throw rethrow( e );
    }
  }

  /**
   * On confirm, the layout is reloaded from the store and edit mode flips; this path is reached
   * only from edit mode, so editing ends.
   */
  @SuppressWarnings("serial")
  private void confirmCancelDefault(DataObject dataObject)
  {
    try
    {
      dataObject.addUIObject
      (
        new ConfirmationWindow
        (
          "confirmation"
          , "question-are-you-sure-you-want-to-exit"
          , new Action()
          {
            private static final long serialVersionUID = 1L;

            @Override
            public boolean execute(DataObject dataObject) throws Exception
            {
              restoreLayoutToLatest();
              VariableScreen.this.setInEditMode(dataObject, !VariableScreen.this.isInEditMode());
              return true;
            }
          }
        )
      );
    }
    catch ( Throwable e )
    {
      throw rethrow( e );
    }
  }

  /**
   * Reads key (screen name, "VS"). Returns null when there is no store, no name, or the stored
   * value is blank, so callers fall back to the default layout.
   */
  private String getStoredLayout() throws Exception
  {
    SettingsStore store = ESPSessionContext.getSettingsStore();
    if (store != null && getName() != null)
    {
      String storedLayout = store.getValue( getName(), "VS");
      if (storedLayout != null && storedLayout.trim().length()>0)
      {
        return storedLayout;
      }
    }
    return null;
  }

  /**
   * With null the live mainLayout is serialized by parseLayoutToString; otherwise the given text
   * is stored as is. The saved value is "width:W;height:H;<--||" plus the layout, each size part
   * only when set, e.g. "width:800;<--||name=a" when only the width is known, under the same key
   * getStoredLayout reads.
   */
  private void storeLayout( String newLayout) throws Exception
  {
    SettingsStore store = ESPSessionContext.getSettingsStore();
    String key = null;
    String layout = null;
    // printLayout is fixed to true, so the early return below is not taken and the composed string
    // is echoed to standard output whenever a layout was produced; it stays empty when there is no
    // store or name.
    boolean printLayout = true;
    if (!printLayout )
    {
      if (store == null || (key = getName()) == null)
        return;
    }

    if (newLayout == null)
      layout = parseLayoutToString( mainLayout );
    else
      layout = newLayout;

    String storeSting = "";
    if ( layout != null )
    {
      if (store != null && (key = getName()) != null)
      {
        String width = getWidth();
        String height = getHeight();
        if ( width != null )  storeSting += "width:" + getWidth() + ";";
        if ( height != null ) storeSting += "height:" + getHeight() + ";";
        storeSting += "<--||"+layout;
        store.setValue( storeSting, key, "VS");
      }
      if ( printLayout )
      {
        if ( key != null )
          System.out.println("Layout "+key+":");
        System.out.println(storeSting);
      }
    }
  }

  /**
   * Acts only if a value is stored for this screen. It deletes that value and removes every child,
   * and it clears the used names before reparsing the default so that parsing registers exactly
   * the elements now placed. It then rebuilds the selection list and tree and leaves edit mode.
   */
  private void restoreLayoutToDefault(DataObject dataObject) throws Exception
  {
    SettingsStore store = ESPSessionContext.getSettingsStore();
    String key;
    if (store != null && (key = getName()) != null)
    {
      String layout = store.getValue( key, "VS");
      if ( layout != null)
      {
        store.remove( key, "VS" );
        super.removeAllChildUIObjects();
        usedUIObjectsNameList.clear();
        mainLayout = parseLayoutFromString("$root", defaultLayout );
        addUIObject(mainLayout);
        buildSelectionWindow();
        setInEditMode(dataObject, false);
      }
    }
  }

  /**
   * Reparses the stored layout, or the default when that is blank, and replaces all children with
   * the result; used names are cleared first because parsing adds them back. Leaving edit mode is
   * left to the caller.
   */
  private void restoreLayoutToLatest() throws Exception
  {
    SettingsStore store = ESPSessionContext.getSettingsStore();
    String key;
    if (store != null && (key = getName()) != null)
    {
      usedUIObjectsNameList.clear();
      String layout = store.getValue( key, "VS");
      if ( layout != null && layout.trim().length()>0 )
        mainLayout = parseLayoutFromString("$root", layout);
       else
        mainLayout = parseLayoutFromString("$root", defaultLayout );
      super.removeAllChildUIObjects();
      addUIObject(mainLayout);
      buildSelectionWindow();
    }
  }

  /**
   * Builds a small window with one field prefilled with the object's current label. OK writes it
   * back: for a container, the first absolute layout (searched deep from this screen) whose layout
   * map has an entry for the container's name gets its "label" attribute set, or removed when the
   * field is blank, and the container's own label changes at once; for a Tab only the tab label
   * changes.
   */
  @SuppressWarnings("serial")
  protected Window getChangeLabelWindow( final UIObject uiObject ) throws Exception
  {
    final Window window = new Window();
    window.setName("#changeDescriptionWindow#");
    String changeLabelLabel = translator.translateFirstToUpper("change-label")+" "
                              +translator.translate("of")+" "
                              +uiObject.getName();
    window.setLabel(changeLabelLabel);
    window.setHeight(80);
    window.setLeft("34%");
    window.setTop("30%");

    FieldGroup group = new FieldGroup();
    final Field field = new Field("new-label");
    field.setValueAsString( uiObject.getLabel() );

    FloatBar bar = new FloatBar();
    bar.addAction( new Action( "OK") {
      private static final long serialVersionUID = -1523989112812752033L;

      public boolean execute(DataObject dataObject) throws Exception
      {
        if (uiObject instanceof AbsoluteLayoutImpl )
        {
          ArrayList list = VariableScreen.this.getUIObjects("absolute-layout", true);
          for ( int i = 0; i < list.size(); i++ )
          {
            HashMap layoutMap = ((AbsoluteLayoutImpl) list.get(i)).getLayoutMap();
            String key = ((AbsoluteLayoutImpl) uiObject).getName();
            if ( layoutMap.containsKey(key) )
            {
              HashMap attrMap = (HashMap) layoutMap.get(key);
              String value = field.getValue();
              if ( value != null && value.trim().length() > 0 )
                attrMap.put("label", field.getValue() );
              else {
                attrMap.remove("label");
                uiObject.setModified();
              }
              System.out.println( attrMap.toString());
              ((AbsoluteLayoutImpl) uiObject).setLabel(field.getValue()); // om meteen het label te veranderen
              break;
            }
          }
        }
        else if ( uiObject instanceof Tab )
          ((Tab) uiObject).setLabel(field.getValue());

        return super.execute(dataObject);
      }
    }.setDefault(true)
    );
    bar.addAction( new Action( "cancel")
    {
      private static final long serialVersionUID = -1045801211747658256L;

      public boolean execute(DataObject dataObject) throws Exception
      {
        return super.execute(dataObject);
      }
    }
    );
    bar.alignment(2);
    group.add(field);
    group.forceBorder(false);
    group.setLabelWidth(170);
    window.add(group);

    window.addUIObject(bar);
    return window;
  }

  /**
   * Built lazily as a non-modal window with two tabs: the list of unplaced elements and the layout
   * tree. Every call re-applies size 280x500, position and z-index, and marks the screen's edit
   * context menu modified so it is sent again.
   */
  @SuppressWarnings("serial")
  protected Window getSelectionWindow() throws Exception
  {
    if (selectionWindow == null)
    {
      selectionWindow = new Window();
      selectionWindow.setModal( false );
      selectionWindow.setLabel("Kies element");

      TabbedPanel tabbedPanel = new TabbedPanel();

      Tab tab1 = new Tab("Elementen");
      tab1.addUIObject( buildSelectionWindowLayout() );
      tabbedPanel.add(tab1);

      Tab tab2 = new Tab("variablescreen-tabsequence");
      tab2.addUIObject( buildSelectionTree() );
      tabbedPanel.add(tab2);

      selectionWindow.addUIObject(tabbedPanel);
      selectionWindow.setName("#selectionWindow#");  // een name is noodzakelijk om later weer terugvond-baar te zijn

      selectionWindowLayout.addOnReceiveListener
      (
        new DragAndDropEventListener()
        {
          private static final long serialVersionUID = 1L;

          @Override
          public void event(DragAndDropBean dragAndDropBean, String targetName) throws Exception
          {
            // Dropping a screen element onto the list takes it off the screen; containers and
            // tabbed panels are removed but not offered back as list entries.
            removeUIObjectFromScreen( (AbsoluteLayout) dragAndDropBean.sourceObject, dragAndDropBean.draggedObject );
            if ( (dragAndDropBean.draggedObject instanceof AbsoluteLayoutImpl ) || (dragAndDropBean.draggedObject instanceof TabbedPanelImpl )  )
              return;
            addUIObjectToSelectionWindow( dragAndDropBean.draggedObject, dragAndDropBean.targetObject );
            buildSelectionWindow();
          }
        }
      );

      // The list layout is unlocked so its entries can be dragged out.
      selectionWindowLayout.setLocked(false);
    }

    // Found by the name that getEditContextMenu sets on every call.
    ContextMenu contextMenu = (ContextMenu) getUIOBjectByName(ContextMenu.class, "contextMenuForVariableScreen");
    if (contextMenu != null)
      contextMenu.setModified();


    selectionWindow.setWidth( 280 );
    selectionWindow.setHeight( 500 );

    selectionWindow.setRight( "10%");
    selectionWindow.setTop( "10%");

    selectionWindow.setZIndex("99999");

    return selectionWindow;
  }

  /**
   * Builds the element anew through createUIObject and, if one comes back, places an InternalLabel
   * carrying the dragged element's attributes in the target layout.
   */
  private void addUIObjectToSelectionWindow(UIObject uiObject, UIObject layout) throws Exception
  {
    UIObject o = createUIObject(uiObject.getName());

    HashMap attributes = uiObject.getAttributes();
    if ( o != null )
    {
      InternalLabel label = new InternalLabel(o.getName(), o.getName(), attributes);
      ((AbsoluteLayout) layout).addUIObject(label, attributes);
    }
  }

  /**
   * For a container or tabbed panel, each descendant is reported to deleteUIObject and dropped
   * from the used names before the container itself. The object then leaves the layout and the
   * selection list and tree are rebuilt, so removed elements show up in the list again.
   */
  private void removeUIObjectFromScreen( AbsoluteLayout layout, UIObject uiObject )  throws Exception
  {
    if (uiObject instanceof AbsoluteLayout)
    {
      ArrayList list = uiObject.getUIObjects(true);
      for ( Iterator iterator = list.iterator(); iterator.hasNext(); )
      {
        UIObject o = (UIObject) iterator.next();
        removeUIObject(o.getName());
        layout.removeFromLayout(uiObject);
      }
      removeUIObject(uiObject.getName());
    }
    else if (uiObject instanceof TabbedPanel)
    {
      ArrayList list = uiObject.getUIObjects(true);
      for ( Iterator iterator = list.iterator(); iterator.hasNext(); )
      {
        UIObject o = (UIObject) iterator.next();
        removeUIObject(o.getName());
        layout.removeFromLayout(uiObject);
      }
      removeUIObject(uiObject.getName());
    }
    else
      removeUIObject(uiObject.getName());
    layout.removeFromLayout(uiObject);
    buildSelectionWindow();
  }

  /**
   * Rebuilds both tabs of the selection window; called after any change to what is placed.
   */
  private void buildSelectionWindow() throws Exception
  {
    buildSelectionWindowLayout();
    buildSelectionTree();
  }

  /**
   * Entries are sorted by translated label: each becomes "label__%(name)%__", e.g.
   * "Address__%(addr)%__", and the name is cut back out after sorting, so equal labels are ordered
   * by name. Entries stack 24 pixels apart (tops 0, 24, 48, ...), and the entries for a new group,
   * label and tabbed panel follow the last element, at 48, 72 and 96 when two elements are
   * unplaced.
   */
  private AbsoluteLayout buildSelectionWindowLayout()  throws Exception
  {
    if (selectionWindowLayout == null)
      selectionWindowLayout = new AbsoluteLayout("selectionwindow");
    else
      selectionWindowLayout.clear();

    Map keyLabelPairs = getUIObjectKeyLabelPairs();
    int x = 0;

    // string voortbouwen voor sortering
    ArrayList sortedList = new ArrayList();
    for (Iterator iterator = keyLabelPairs.keySet().iterator(); iterator.hasNext();)
    {
      String name = (String) iterator.next();
      if ( usedUIObjectsNameList.contains( name ) )
        continue;
      sortedList.add(translator.translate(name) + "__%(" + name + ")%__");
      Collections.sort(sortedList);
    }
    // weer terug naar key-label
    for ( int i = 0; i < sortedList.size(); i++)
    {
      String item = (String) sortedList.get(i);
      // Adding 4 skips the "__%(" marker.
      int start = item.indexOf("__%(")+4;
      int end = item.indexOf(")%__");
      String name = item.substring( start, end );
      String label = (String) keyLabelPairs.get(name);
      if ( label == null || label.trim().length() == 0 )
        label = name;

      if ( label.trim().length() == 0 )
        continue;
      selectionWindowLayout.addUIObject( new InternalLabel( label, name, null ), createSelectionWindowItemAttributes( String.valueOf(x++ * 24) ) );
    }

    selectionWindowLayout.addUIObject( new InternalLabel("new-group", "###createNewGroup", null ), createSelectionWindowItemAttributes( String.valueOf(x++ * 24) ) );
    selectionWindowLayout.addUIObject( new InternalLabel("new-label", "###createNewLabel", null ), createSelectionWindowItemAttributes( String.valueOf(x++ * 24) ) );
    selectionWindowLayout.addUIObject( new InternalLabel("new-tabbed-panel", "###createNewTabbedPanel", null ), createSelectionWindowItemAttributes( String.valueOf(x++ * 24) ) );

    return selectionWindowLayout;
  }

  /**
   * Clears and refills the tree from the current mainLayout; the root node carries mainLayout so a
   * drop on a leaf can find the layout to reorder.
   */
  private Tree buildSelectionTree() throws Exception
  {
    if (selectionTree == null)
      selectionTree = new Tree( getName() ).setMovingBetweenParentsAllowed(false);
    else
      selectionTree.clear();

    TreeNode rootNode = getRootNode( selectionTree, mainLayout.getName(), mainLayout, parseLayoutToString( mainLayout ) );
    rootNode.setIcon("layout.png");
    rootNode.setUIObject( mainLayout );
    selectionTree.addTreeNode( rootNode );

    selectionTree.setExpandAll();
    selectionTree.setDraggingAllowed( true );
    selectionTree.setMovingBetweenParentsAllowed( true );

    return selectionTree;
  }

  /**
   * Recursively mirrors a layout: context menus are skipped, nested containers become subtrees, a
   * tabbed panel becomes a node with one subtree per tab built from the tab's first
   * absolute-layout child, and any other element becomes a leaf.
   */
  @SuppressWarnings("serial")
  private TreeNode getRootNode( final Tree tree, String name, AbsoluteLayout layout, String layoutString )
  {
    TreeNode treeNode = new TreeNode( tree, null );

    ArrayList uiObjects = layout.getUIObjects();
    for ( int i = 0; i < uiObjects.size(); i++ )
    {
      UIObject uiObject = (UIObject) uiObjects.get(i);

      if ( uiObject instanceof ContextMenu )
        continue;

      if ( uiObject instanceof AbsoluteLayoutImpl)
      {
        layout = (AbsoluteLayout) uiObject;
        TreeNode node = getRootNode( tree, name, layout, layoutString ).setIcon("layout.png");
        node.setParent( treeNode );
        treeNode.add( treeNode, node, layout );
      }
      else if ( uiObject instanceof TabbedPanelImpl)
      {
        TabbedPanelImpl tabbedPanel = (TabbedPanelImpl) uiObject;
        TreeNode node = new TreeNode( tree, treeNode, tabbedPanel.getName() );
        node.setIcon("layout.png");
        int tabs = tabbedPanel.getNumberOfTabs();
        for ( int j = 0; j < tabs; j++ )
        {
          AbsoluteLayoutImpl layoutInTab = (AbsoluteLayoutImpl)tabbedPanel.getTab( j).getFirstChildWithTag("absolute-layout") ;
          TreeNode tabNode = getRootNode( tree, name, layoutInTab, layoutString ).setIcon("tab.png");
          tabNode.setIcon("tab.png");
          node.add( node, tabNode, layoutInTab );
        }
        treeNode.add( treeNode, node, tabbedPanel );
      }
      else
      {
        final TreeNode node = new TreeNode( tree, treeNode, uiObject.getName(), uiObject ).setIcon("bullet_picture.png");
        node.addOnReceiveListener
        (
          new DragAndDropEventListener()  // op een TreeNode kunnen andere TreeNodes dropped worden
          {
            private static final long serialVersionUID = 5638528172393066443L;

            @Override
            public void event(DragAndDropBean dragAndDropBean, String targetName) throws Exception
            {
              // When a node is dropped here, the parent layout's children are replaced by the UI
              // objects of the parent node's tree nodes in their current order, so reordering in
              // the tree reorders the layout.
              AbsoluteLayout layout = (AbsoluteLayout) ((TreeNode)node.getParent()).getUIObject();
              TreeNode parentNode = ((TreeNode)node.getParent());
              ArrayList nodes = parentNode.getTreeNodes();
              ArrayList uiObjects = new ArrayList();
              for (int i=0;i<nodes.size();i++)
                uiObjects.add(((TreeNode)nodes.get(i)).getUIObject());
              layout.setUiObjects(uiObjects);
            }
          }
        );
        treeNode.add( node );
      }
    }
    return treeNode;
  }

  /**
   * Entries in the selection list may be dropped onto the root, onto any layout whose selector is
   * "container", or back onto the list; width 246 fits inside the 280-wide window.
   */
  private String[][] createSelectionWindowItemAttributes( String top )
  {
    return
    new String[][]
    {
      {"top", top}
      ,{"dragable", "true"}
      ,{"includeTargets", mainLayout.getName()+","+"selectionwindow" +","+"container" }
      ,{"width", "246"}
    };
  }

  /**
   * Starts from the layout's own text, where nested containers appear only by name, and splices
   * each nested container's text in brackets right after its name. Example: "name=$1,left=0" with
   * $1 holding "name=a": pointer lands on '$', the name ends at the comma at index 7, "(" +
   * "name=a" + ")" is inserted there giving "name=$1(name=a),left=0", and pointer moves to 15,
   * just past ')', so spliced text is not scanned again.
   */
  private String parseLayoutToString( AbsoluteLayout layout) throws Exception
  {
    StringBuffer buffer = getStringBuffer();
    buffer.append(layout.getLayoutString());

    int pointer = 0;
    int endOfInnerElement = 0;
    while (  pointer >= 0 )
    {
      pointer = buffer.indexOf( "name=$", pointer );
      if ( pointer >= 0 )
      {
        pointer += 5;
        endOfInnerElement = buffer.indexOf( "," ,pointer+1 );
        // Trailing spaces before the comma are dropped so the name lookup matches.
        while (endOfInnerElement - 1 > pointer + 6 && buffer.charAt(endOfInnerElement-1) == ' ')
          endOfInnerElement -= 1;
        // The index is at least 1 because the name starts with '$', so "$tabbedPanel1" takes the
        // tabbed-panel branch.
        if ( buffer.substring( pointer, endOfInnerElement).indexOf("tabbedPanel") > 0 )
        {
          TabbedPanelImpl innerTabbedPanel = (TabbedPanelImpl) layout.getUIOBjectByName( TabbedPanelImpl.class, buffer.substring(pointer,endOfInnerElement));
          if ( innerTabbedPanel != null)
          {
            int preInsertLength = buffer.length();
            buffer.insert(  endOfInnerElement,"(");
            buffer.insert(  endOfInnerElement + 1, parseInnerTabbedPanelToString( innerTabbedPanel ) );
            // The buffer has grown by 1 plus the inserted text's length since preInsertLength,
            // which is where ')' belongs.
            buffer.insert(  endOfInnerElement + buffer.length() - preInsertLength,")");
            pointer = endOfInnerElement + buffer.length() - preInsertLength;
          }
        }
        else
        {
          AbsoluteLayout innerLayout = (AbsoluteLayout) layout.getUIOBjectByName( AbsoluteLayout.class, buffer.substring(pointer,endOfInnerElement));
          if ( innerLayout != null)
          {
            int preInsertLength = buffer.length();
            buffer.insert(endOfInnerElement,"(");
            buffer.insert(endOfInnerElement + 1, parseLayoutToString( innerLayout ) );
            buffer.insert(endOfInnerElement + buffer.length() - preInsertLength,")");
            pointer = endOfInnerElement + buffer.length() - preInsertLength;
          }
        }
      }
    }
    return buffer.toString();
  }


  /**
   * Writes each tab as "$tabN(layout),label='Tab label';", e.g. "$tab1(name=a),label='General';",
   * with N counted from 1; parseInnerTabbedPanelFromString reads the same form.
   */
  private String parseInnerTabbedPanelToString( TabbedPanelImpl innerTabbedPanel) throws Exception
  {
    StringBuffer buffer = new StringBuffer();

    for ( int i=0;i<innerTabbedPanel.getNumberOfTabs();i++ )
    {
      buffer.append("$tab").append(i+1).append("(");
      Tab currentTab = innerTabbedPanel.getTab(i);
      AbsoluteLayout layout = (AbsoluteLayout) currentTab.getFirstChildWithTag("absolute-layout");
      buffer.append( parseLayoutToString( layout ) );
      buffer.append("),label='");
      buffer.append(currentTab.getLabel());
      buffer.append("';");
    }
    return buffer.toString();
  }

  
  /**
   * Two passes. First only characters outside any brackets are kept, so
   * "name=$1(name=a,top=5),left=0" becomes "name=$1,left=0", the text given to the new
   * AbsoluteLayoutImpl. Then each "name=" is visited: names starting with '$' are containers or
   * tabbed panels parsed recursively from their bracketed text, other names are elements built as
   * LabelImpl or by createUIObject. The layout starts locked unless in edit mode.
   */
  private AbsoluteLayout parseLayoutFromString(String name, String layout) throws Exception
  {
    StringBuffer buffer = getStringBuffer();

    int pointer = 0;
    int openingBracket = 0;
    int closingBracket = 0;
    while ( pointer < layout.length() )
    {
      char c = layout.charAt( pointer++ );
      if ( c == '(' )
        openingBracket++;
      else if ( c == ')' )
        openingBracket--;
      else if ( openingBracket == 0 )
        {
          buffer.append(c);
        }
    }

    AbsoluteLayout absoluteLayout = new AbsoluteLayoutImpl(name, buffer.toString(), false );
    // The buffer goes back to the pool before the recursive calls below, which may take it again;
    // its content has already been copied by toString.
    returnStringBuffer(buffer);

    String objectName = "";
    pointer = 0;
    openingBracket = 0;
    closingBracket = 0;
    while (  pointer >= 0 )
    {
      pointer = layout.indexOf( "name=", pointer );
      if ( pointer >= 0 )
      {
        UIObject uiObject = null;
        if ( layout.charAt( pointer + 5 ) == '$' ) // interne positionViewer
        {
          openingBracket = layout.indexOf( "(", pointer + 5 );
          closingBracket = getClosingBracket( layout, openingBracket );
          String partName = layout.substring( pointer + 5, openingBracket );
          String partContents = layout.substring( openingBracket + 1, closingBracket );

          // A label belongs to this part only if ",label='" appears before the next "name="; the
          // text between the quotes becomes the label, 8 being the marker's length.
          int startLabel = layout.indexOf(",label='",closingBracket);
          int nextName = layout.indexOf("name=",closingBracket);
          if ( nextName > -1 && startLabel > nextName )
            startLabel = -1;
          String label = "";
          if ( startLabel > -1)
          {
            startLabel += 8;
            int endLabel = layout.indexOf("'",startLabel);
            label = layout.substring(startLabel,endLabel);
          }
          if ( layout.startsWith("$tabbedPanel",pointer + 5) ) // dit is geen positionViewer, maar een tabbedPanel
          {
            uiObject = parseInnerTabbedPanelFromString( partName, partContents );
          }
          else
          {
            uiObject = parseLayoutFromString(partName, partContents);
          }
          absoluteLayout.addUIObject( uiObject );
          if ( label != null && label.trim().length()>0 )
            uiObject.setLabel(label);
          // Jumping to the closing bracket keeps the nested "name=" entries from being added to
          // this layout as well.
          pointer = closingBracket;
          usedAbsoluteLayouts.add(partName);
        }
        else
        {
          // The element name runs to the next comma, or to the end of the text when there is none.
          int startAttributes =layout.indexOf(",",pointer+5);
          if ( startAttributes < 0 )
            startAttributes = layout.length();
          objectName = layout.substring( pointer+5, startAttributes );
         if ( objectName.startsWith("customLabel") )
         {
            uiObject = new LabelImpl( objectName );
            usedCustomLabels.add(objectName);
          }
          else
          {
            uiObject = createUIObject(objectName);
          }
          usedUIObjectsNameList.add( uiObject.getName() );
          // createUIObject may return a nameless object, which then takes the requested name; any
          // other name differing from the requested one raises an exception, since the layout
          // refers to elements by name.
          if ( ! objectName.equals( uiObject.getName() ) )
          {
            if ( uiObject.getName() == null || uiObject.getName().trim().length() == 0)
              uiObject.setName( objectName );
            else
              throw new Exception( "Developer asked for ui object with name "+objectName+", but got ui object with name: "+uiObject.getName());
          }
          absoluteLayout.addUIObject( uiObject );
          pointer = startAttributes;
        }
      }
    }
    absoluteLayout.setLocked( ! this.isInEditMode() );
    
    // The full text, nested parts included, is kept on the layout.
    absoluteLayout.setLayout(layout);
    return absoluteLayout;  
  }

  /**
   * Reads "$tabN(layout),label='X';" entries from the start until the text at pointer no longer
   * starts with "$tab", such as after the final ';'. Each entry becomes a Tab labelled X holding
   * the parsed layout. Blank contents yield a panel with no tabs; the panel name is recorded in
   * usedTabbedPanels either way.
   */
  private TabbedPanelImpl parseInnerTabbedPanelFromString(String tabbedPanelName, String tabbedPanelContents) throws Exception
  {
    TabbedPanelImpl tabbedPanel = new TabbedPanelImpl( tabbedPanelName );
    tabbedPanel.setHeight("100%"); // om zeker te zijn dat deze de scherm vult

    if ( tabbedPanelContents != null && tabbedPanelContents.trim().length() > 0 )
    {
      int pointer = 0;
      int openingBracket = 0;
      int closingBracket = 0;
      while (  pointer >= 0 )
      {
        if ( tabbedPanelContents.startsWith("$tab",pointer) )
        {
          String name         = tabbedPanelContents.substring( 0, tabbedPanelContents.indexOf("(") );
          openingBracket      = tabbedPanelContents.indexOf( "(", pointer + 5 );
          closingBracket      = getClosingBracket( tabbedPanelContents, openingBracket );
          int startLabel      = tabbedPanelContents.indexOf(",label='",closingBracket)+8;
          int endLabel        = tabbedPanelContents.indexOf("'",startLabel);
          String tabLabel     = tabbedPanelContents.substring(startLabel,endLabel);
          String tabContents  = tabbedPanelContents.substring( openingBracket + 1, closingBracket );
          Tab tab             = new Tab(tabLabel );

          AbsoluteLayoutImpl layout = (AbsoluteLayoutImpl) parseLayoutFromString(name, tabContents );
          tab.add(layout);

          tabbedPanel.add(tab);
          // The next entry starts after the ';' that follows the label.
          pointer = tabbedPanelContents.indexOf(";",endLabel)+1;
        }
        else
        {
          pointer = -1;
        }
      } // einde while

    }
    usedTabbedPanels.add(tabbedPanelName);
    return tabbedPanel;
  }

  /**
   * Fires on the layout an object is dragged out of: removes it from that source layout and
   * rebuilds the selection list and tree.
   */
  @SuppressWarnings("serial")
  private DragAndDropEventListener getLayoutRemoveListener()
  {
    try
    {
    return  new DragAndDropEventListener()
            {
              private static final long serialVersionUID = 1L;

              @Override
              public void event(DragAndDropBean dragAndDropBean, String targetName) throws Exception
              {
                ((AbsoluteLayout) dragAndDropBean.sourceObject).removeFromLayout( dragAndDropBean.draggedObject );
                buildSelectionWindow();
              }
            }
            ;
    }
    catch ( Throwable e )
    {
      throw rethrow( e );
    }
  }

    /**
     * Fires on the layout an object is dropped into. Position is relative to the target's inner
     * edge: dropped at x 350 over a target at x 100 with a 2-pixel left border gives left 248. A
     * list entry becomes a new container (80x80), a new label (150x17), a new tabbed panel, or the
     * named element (width 300); an object moved between layouts keeps its source attributes with
     * new left and top.
     */
    @SuppressWarnings("serial")
    private DragAndDropEventListener getLayoutReceiveListener()
    {
      try
      {
      return new DragAndDropEventListener()
            {
              private static final long serialVersionUID = 1L;

              @Override
              public void event(DragAndDropBean dragAndDropBean, String targetName) throws Exception
              {
                if ( dragAndDropBean.draggedObject instanceof InternalLabel )
                {
                  InternalLabel label = (InternalLabel) dragAndDropBean.draggedObject;
                  Map attributes = new HashMap(2);
                  attributes.put("left", String.valueOf(dragAndDropBean.draggedObjectX - dragAndDropBean.targetX - dragAndDropBean.targetBorderLeft));
                  attributes.put("top", String.valueOf(dragAndDropBean.draggedObjectY - dragAndDropBean.targetY - dragAndDropBean.targetBorderTop));
                  UIObject uiObject;
                  String name = label.getName();
                  if ( "###createNewGroup".equals( name ) )
                  {
                    uiObject = getNewAbsoluteLayout( attributes, null, false );
                  }
                  else if ( "###createNewLabel".equals( name ) )
                  {
                    uiObject = getNewLabel(attributes);
                  }
                  else if ( "###createNewTabbedPanel".equals( name ) )
                  {
                    uiObject = getNewTabbedPanel( attributes );
                  }
                  else
                  {
                    uiObject = createUIObject( label.getName() );
                    attributes.put("width", "300");
                  }
                  // Marks the name as placed so the element leaves the selection list at the
                  // rebuild below.
                  usedUIObjectsNameList.add( uiObject.getName() );
                  ((AbsoluteLayout) dragAndDropBean.targetObject).addUIObject(uiObject, attributes);
                }
                else
                {
                  Map attributes = ((AbsoluteLayout)dragAndDropBean.sourceObject).getAttributesMap(dragAndDropBean.draggedObject);
                  attributes.put("left", String.valueOf(dragAndDropBean.draggedObjectX - dragAndDropBean.targetX - dragAndDropBean.targetBorderLeft));
                  attributes.put("top", String.valueOf(dragAndDropBean.draggedObjectY - dragAndDropBean.targetY - dragAndDropBean.targetBorderTop));
                  ((AbsoluteLayout) dragAndDropBean.targetObject).addUIObject(dragAndDropBean.draggedObject, attributes);
                }
                buildSelectionWindow();
              }
            };
      }
      catch ( Throwable e )
      {
        throw rethrow( e );
      }
    }

  /**
   * Applies edit mode in one go: container and tabbed-panel menus are shown or hidden, every
   * ButtonBar on the DataObject's screen is disabled while editing, and the attribute is set. The
   * root and nested "$" layouts are unlocked while editing and locked otherwise, and leaving edit
   * mode takes the selection window off the screen. Returns this for chaining.
   */
  public VariableScreen setInEditMode(DataObject dataObject, boolean inEditMode) throws Exception
  {
    ArrayList innerLayouts = getUIObjects(AbsoluteLayoutImpl.class, true);
    for ( Iterator iterator = innerLayouts.iterator(); iterator.hasNext();)
    {
      AbsoluteLayoutImpl layout = (AbsoluteLayoutImpl) iterator.next();
      layout.showContextMenu(inEditMode);
    }
    
    ArrayList innerTabbedPanels = getUIObjects(TabbedPanelImpl.class, true);
    for ( Iterator iterator = innerTabbedPanels.iterator(); iterator.hasNext();)
    {
      TabbedPanelImpl tabbedPanel = (TabbedPanelImpl) iterator.next();
      tabbedPanel.setEditable(inEditMode); // hier de tabbedPanels ook meenemen. 
    }
    
    ArrayList uiObjects = dataObject.getScreen().getUIObjects(true);
    for (  Iterator iterator =uiObjects.iterator();  iterator.hasNext();  )
    {
      UIObject uiObject = (UIObject) iterator.next();
      if ( uiObject instanceof ButtonBar )
      {
        ButtonBar buttonBar = (ButtonBar) uiObject;
        buttonBar.setEnabled( !inEditMode );
      }
    }
    setAttribute(ATTRIBUTE_IN_EDIT_MODE, inEditMode?String.valueOf(inEditMode):null);
    mainLayout.setLocked( !inEditMode );

    ArrayList list = mainLayout.getUIObjects(true);
    for ( Iterator iter = list.iterator(); iter.hasNext(); )
    {
      UIObject uiObject = (UIObject) iter.next();
      if  ( uiObject instanceof AbsoluteLayout && ( uiObject.getName().startsWith("$") || uiObject.getName().startsWith("$tab") ) )
        ((AbsoluteLayout)uiObject).setLocked(!inEditMode);
    }
    if ( !inEditMode && selectionWindow != null)
      dataObject.getScreen().removeUIObject(selectionWindow,false);
    return this;
  }

  /**
   * Expects z at an opening bracket and returns the index of its matching closing bracket by
   * counting depth: for "a(b(c))" and z=1, depth reaches 2 at index 3, falls to 1 at 5 and to 0 at
   * 6, so 6 is returned.
   */
  public static int getClosingBracket(String layout, int z)
  {
    int haakjes = 1;
    while (haakjes > 0 && z < layout.length())
    {
      z++;
      if (layout.charAt( z ) == '(') haakjes++;
      else if (layout.charAt( z )== ')') haakjes--;
    }
    return z;
  }

  /**
   * Reuses a pooled buffer when one is available, emptied with setLength(0), else creates a new
   * one.
   */
  private StringBuffer getStringBuffer()
  {
    if (stringBufferStack == null || stringBufferStack.size() == 0)
      return new StringBuffer();
    StringBuffer buffer = (StringBuffer) stringBufferStack.pop();
    buffer.setLength( 0 );
    return buffer;
  }
  
  private void returnStringBuffer(StringBuffer buffer)
  {
    if ( stringBufferStack == null)
      stringBufferStack = new Stack();

    stringBufferStack.push(buffer);
  }

  /**
   * Without a name, picks the first free "$N". Puts an 80x80 default size into the caller's
   * attribute map, records the name and shows the context menu if already in edit mode.
   */
  private AbsoluteLayoutImpl getNewAbsoluteLayout( Map attributes, String name, boolean isLayoutInTab ) throws Exception
  {
    if ( name == null)
      name = getUnUsedName( usedAbsoluteLayouts, "$" );
    AbsoluteLayoutImpl layout = new AbsoluteLayoutImpl( name, null, isLayoutInTab );
    attributes.put("width", "80");
    attributes.put("height", "80");
    usedAbsoluteLayouts.add( name );
    layout.showContextMenu(isInEditMode());
    return layout;
  }

  /**
   * Names follow "customLabel1", "customLabel2", ...; that prefix is what makes
   * parseLayoutFromString rebuild these as LabelImpl instead of calling createUIObject.
   */
  private LabelImpl getNewLabel( Map attributes ) throws Exception
  {
    String name = getUnUsedName( usedCustomLabels, "customLabel" );
    LabelImpl label = new LabelImpl(name);
    label.setLabel("default-labelname");
    attributes.put("width", "150");
    attributes.put("height", "17");
    usedCustomLabels.add( name );
    return label;
  }

  /**
   * A new panel starts with one tab "$tab1" holding a fresh layout; the tab's name goes into the
   * used names and the panel name into usedTabbedPanels.
   */
  private TabbedPanelImpl getNewTabbedPanel( Map attributes ) throws Exception
  {
    String name = getUnUsedName( usedTabbedPanels, "$tabbedPanel" );
    TabbedPanelImpl tabbedPanel = new TabbedPanelImpl(name);

    Tab tab1 = new Tab("$tab1");
    AbsoluteLayoutImpl layout = getNewAbsoluteLayoutForTabbedPanel(attributes);
    tab1.add(layout);
    tabbedPanel.add(tab1);
    usedUIObjectsNameList.add( tab1.getName() ); // layout zit in nieuwe tab, moet dus niet meer afzonderlijk in listje gezet worden

    tabbedPanel.setHeight("100%"); // om zeker te zijn dat deze de scherm vult

    usedTabbedPanels.add( name );
    return tabbedPanel;
  }

  /**
   * Picks the first free "$tabN" and records it in usedAbsoluteLayoutsForTabbedPanels, and through
   * getNewAbsoluteLayout in usedAbsoluteLayouts as well.
   */
  private AbsoluteLayoutImpl getNewAbsoluteLayoutForTabbedPanel( Map attributes ) throws Exception
  {
    String name = getUnUsedName( usedAbsoluteLayoutsForTabbedPanels, "$tab" );
    AbsoluteLayoutImpl layout = getNewAbsoluteLayout(attributes, name, true);
    usedAbsoluteLayoutsForTabbedPanels.add( name );
    return layout;
  }

  /**
   * Kept as attribute text; storeLayout writes it back into the width/height prefix.
   */
  public VariableScreen setWidth(int width)
  {
    setAttribute("width", String.valueOf(width));
    return this;
  }

  public VariableScreen setHeight(int height)
  {
    setAttribute("height", String.valueOf(height));
    return this;
  }

  /**
   * False stores null, so getEditable then reads false.
   */
  public VariableScreen setEditable(boolean editable)
  {
    setAttribute(ATTRIBUTE_EDITABLE, editable?String.valueOf(editable):null);
    return this;
  }

  public String getWidth()
  {
    return getAttribute("width");
  }


  public String getHeight()
  {
    return getAttribute("height");
  }

  public boolean getEditable()
  {
    return "true".equals(getAttribute(ATTRIBUTE_EDITABLE));
  }

  /**
   * Tells the subclass and frees the name, so the element shows up again in the selection list.
   */
  private void removeUIObject(String objectName) throws Exception
  {
    deleteUIObject(objectName);
    usedUIObjectsNameList.remove(objectName);
  }
  
  public boolean isInEditMode()
  {
    return "true".equals(getAttribute(ATTRIBUTE_IN_EDIT_MODE));
  }

  /**
   * Marker subclasses that let getFirstUIObject find the edit toolbar and edit menu by class among
   * other toolbars and menus.
   */
  public static class EditToolBar extends ToolBar
  {
    private static final long serialVersionUID = 1L;
  }

  public static class EditContextMenu extends ContextMenu
  {
    private static final long serialVersionUID = 1L;
  }

  /**
   * Tries prefix1 up to prefix98 and returns the first not in the list, so with "$1" and "$2"
   * taken it returns "$3"; returns "" when all 98 are taken.
   */
  private String getUnUsedName(ArrayList list, String prefix)
  {
    for ( int i = 1; i < 99; i++)
      if ( !list.contains( prefix+i) )
        return prefix+i;
    return "";
  }

  /**
   * Entry in the selection list: the shown text is the label, and the name carries the element
   * name or one of the "###createNew..." codes the receive listener switches on.
   */
  private class InternalLabel extends Label
  {
    private static final long serialVersionUID = -57128919513347548L;

    public InternalLabel(String label, String name, HashMap attributes)
    {
      super(label, null, name, null);
      if ( attributes != null )
        super.setAttributes(attributes);
      setHelpId( null );// om evt. de helpAvailable niet mee te willen laten komen
    }
  }

  /**
   * Tabbed panel with an edit menu to rename the active tab, add a tab, remove the active tab and
   * delete the panel in the browser; the menu is hidden outside edit mode.
   */
  public class TabbedPanelImpl extends TabbedPanel
  {
    private static final long serialVersionUID = 1L;
    private ContextMenu contextMenu;

    @SuppressWarnings("serial")
    public TabbedPanelImpl(String name) throws Exception
    {
      setName(name);
      
      ContextAction removeTabActionContextAction = new ContextAction("remove-tab")
      {
        private static final long serialVersionUID = 1L;

        public boolean execute(DataObject dataObject) throws Exception
        {
          // Every element of the active tab's layout is taken off the screen; the tab itself is
          // removed only while more than one remains, after which the first tab is selected.
          AbsoluteLayout layout = (AbsoluteLayout) activeTab.getFirstChildWithTag("absolute-layout");
          ArrayList uiObjects = layout.getUIObjects();
          for (int i = 0; i < uiObjects.size(); i++)
            removeUIObjectFromScreen( layout, (UIObject) uiObjects.get(i) );
          if ( getNumberOfTabs() > 1 )
          {
            TabbedPanelImpl.this.remove(activeTab);
            usedUIObjectsNameList.remove( activeTab.getName() );
            setActiveTab(0);
            buildSelectionWindow();
          }
          return true;
        }
      };
      removeTabActionContextAction.setIcon("cross.png");

      ContextAction changeDescriptionContextAction = new ContextAction("change-tab-label", 4)
      {
        private static final long serialVersionUID = 1L;

        public boolean execute(DataObject dataObject) throws Exception
        {
          dataObject.addUIObject( getChangeLabelWindow( getActiveTab() ) );
          return true;
        }
      }
      ;
      changeDescriptionContextAction.setIcon("tab_edit.png");

      ContextAction addNewTabAction = new ContextAction("add-new-tab")
      {
        private static final long serialVersionUID = 1L;

        public boolean execute(DataObject dataObject) throws Exception
        {
          // New tabs are named "$tab" plus the new count, e.g. "$tab3" when two tabs exist.
          Tab tab = new Tab("$tab"+(getNumberOfTabs() + 1));
          TabbedPanelImpl.this.add(tab);
          AbsoluteLayoutImpl layout = getNewAbsoluteLayoutForTabbedPanel(attributes);
          tab.add(layout);
          usedUIObjectsNameList.add( tab.getName() ); // layout zit in nieuwe tab, moet dus niet meer afzonderlijk in listje gezet worden
          buildSelectionWindow();
          setModified();
          return true;
        }
      }
      ;
      addNewTabAction.setIcon("tab.png");

      contextMenu = new ContextMenu();
      contextMenu.addContextMenuItem( changeDescriptionContextAction );
      contextMenu.addContextMenuItem( addNewTabAction );
      contextMenu.addContextMenuItem( removeTabActionContextAction );

      ContextAction deleteLayoutAction = new ContextAction("delete-tabbedPanel");
      deleteLayoutAction.setIcon("cross.png");
      deleteLayoutAction.setJavaScriptInstruction("deleteAbsleFromScreen('"+getId()+"');");
      contextMenu.addContextMenuItem(deleteLayoutAction);

      contextMenu.setUnique( true );

      addUIObject( contextMenu );
      setEditable(VariableScreen.this.isInEditMode());
    }
    
    /**
     * Shows the panel's menu only in edit mode; setInEditMode calls this on every panel.
     */
    private void setEditable(boolean isInEditMode) throws Exception
    {
      if ( contextMenu != null)
        contextMenu.setHidden(!isInEditMode);
    }
  }

  /**
   * Container used for every parsed or created layout. It attaches the shared receive and remove
   * drag listeners, gives nested layouts outside tabs a hidden edit menu, and fills in
   * drag-and-drop attributes while in edit mode.
   */
  private class AbsoluteLayoutImpl extends AbsoluteLayout
  {
    private static final long serialVersionUID = 1L;
    public  boolean isLayoutInTab = false;
    ContextMenu contextMenu;
    /**
     * Field initializers run in source order after the superclass constructor, so this text exists
     * before the action below is created with it as label.
     */
    String addOrChangeLabelString = getLabel()!=null && getLabel().trim().length()>0 ?
                                    translator.translateFirstToUpper("change-label") :
                                    translator.translateFirstToUpper("add-label");

    private UIObject getLayout()
    {
      return this;
    }

    /**
     * Also switches the menu entry between the change-label and add-label text, depending on
     * whether the new label is blank.
     */
    public UIObject setLabel(String label)
    {
      super.setLabel(label);
      if ( label != null )
      {
        addOrChangeLabelString = label != null && label.trim().length()>0 ?
                                  translator.translateFirstToUpper("change-label") :
                                  translator.translateFirstToUpper("add-label");
        addOrChangeLabelContextAction.setLabel(addOrChangeLabelString);
      }
      return this;
    }
    
    ContextAction addOrChangeLabelContextAction = new ContextAction(addOrChangeLabelString, 4)
    {
      private static final long serialVersionUID = 1L;
      public boolean execute(DataObject dataObject) throws Exception
      {
        dataObject.addUIObject( getChangeLabelWindow( AbsoluteLayoutImpl.this.getLayout() ) );
        return true;
      }
    };
    
    
    public AbsoluteLayoutImpl( String name, String layout, boolean isLayoutInTab ) throws Exception
    {
      super( name, layout);
      this.isLayoutInTab = isLayoutInTab;
      addOnReceiveListener( getLayoutReceiveListener() );
      addOnRemoveListener( getLayoutRemoveListener() );
      setName(name);

      if (VariableScreen.this.isInEditMode())
        showContextMenu( true );

      // The root and layouts inside tabs get no menu; others get change/add-label, fill and delete
      // entries, hidden until edit mode shows them.
      if ( !isLayoutInTab && !"$root".equals(name))
      {
        contextMenu = new ContextMenu();
        
        addOrChangeLabelContextAction.setIcon("pencil.png");
        contextMenu.addContextMenuItem(addOrChangeLabelContextAction);

        ContextAction fillLayoutAction = new ContextAction("fill-layout", 4 );
        fillLayoutAction.setIcon("paintcan.png");
        fillLayoutAction.setJavaScriptInstruction("fillAbsle('"+getId()+"');");
        contextMenu.addContextMenuItem(fillLayoutAction);

        ContextAction deleteLayoutAction = new ContextAction("delete");
        deleteLayoutAction.setIcon("cross.png");
        deleteLayoutAction.setJavaScriptInstruction("deleteAbsleFromScreen('"+getId()+"');");
        contextMenu.addContextMenuItem(deleteLayoutAction);

        contextMenu.setUnique( true );
        contextMenu.setHidden(true);
        addUIObject( contextMenu );
      }
    }

    public void showContextMenu(boolean inEditMode) throws Exception
    {
      if ( contextMenu != null)
        contextMenu.setHidden(!inEditMode);
    }

    /**
     * Removes descendants depth-first before the object itself.
     */
    public void removeFromLayout( UIObject uiObject ) throws Exception
    {
      if (uiObject instanceof AbsoluteLayout)
      {
        ArrayList list = uiObject.getUIObjects(true);
        for ( Iterator iterator = list.iterator(); iterator.hasNext(); )
        {
          UIObject o = (UIObject) iterator.next();
          usedUIObjectsNameList.remove( o );
          removeFromLayout(o);
        }
      }
      super.removeFromLayout( uiObject );
    }

    /**
     * In edit mode, blank or "none" values get edit defaults: dragable and resizable become
     * "true"; "selector" becomes "container" for the root or a "$" container ("" when set to
     * "none") and "selectionwindow" for the list; "includeTargets" lists the root, "container" and
     * "selectionwindow" for any key but "#selectionWindow#"; "excludeTargets" becomes "". Outside
     * edit mode the stored value comes back unchanged.
     */
    public String getAttributeValue(String key, String attribute)
    {
      String string = super.getAttributeValue(key, attribute);

      if ( ( string == null || string.trim().length() == 0 || "none".equals(string) ) && VariableScreen.this.isInEditMode()  )
      {
        if ( "dragable".equals(attribute))
          return "true";
        else if ( "resizable".equals(attribute))
          return "true";
        else if ( "selector".equals(attribute) && (key.startsWith("$") || key.startsWith("$tab") || mainLayout.getName().equals(key)  ))
        {
          if ( "none".equals( string )) // als selector = none is ingevuld, dan hiermee toestaan
            return "";
          return "container";
        }
        else if ( "selector".equals(attribute) && "selectionwindow".equals( key ) )
          return "selectionwindow";
        else if ( "includeTargets".equals(attribute))
        {
          if ( "#selectionWindow#".equals( key) )
            return "";
          return mainLayout.getName()+","+"container" +","+"selectionwindow";
        }
        else if ( "excludeTargets".equals(attribute))
        {
          if ( "#selectionWindow#".equals( key) )
            return "";
          return "";
        }
      }
      
      return string;
    }

    /**
     * Clears any text passed to setLayout, such as the full nested text stored at the end of
     * parseLayoutFromString, before delegating.
     */
    public String getLayoutString()
    {
      setLayout(null);
      return super.getLayoutString();
    }

 }

  /**
   * Label identified only by its name; used for the "customLabel" entries.
   */
  public class LabelImpl extends Label
  {
    private static final long serialVersionUID = 1L;

    public LabelImpl( String name ) throws Exception
    {
      setName(name);
    }

  }

  // gooit een checked exception door zonder deze te declareren
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow( Throwable thrown ) throws T
  {
    // T is inferred as RuntimeException at each call and the cast is unchecked, so any Throwable,
    // checked ones included, passes out unchanged; the declared return type only lets callers
    // write "throw rethrow(e)".
    throw (T) thrown;
  }
  
  /**
   * Handles request parameters named "vs" + id + "$" + layoutId + "$" + elementId, e.g.
   * "vs7$12$30" gives layout 12 and element 30. The value "delete" removes the element,
   * "switchLabelOnTop" and "fill" toggle "labelOnTop" and cssClass "headerPanel" in the element's
   * layout-map entry, and "adjustScreenSize" reads the size from the parameter name. The whole map
   * then goes on to the superclass.
   */
  protected void updateField(Map parameterMap) throws Exception
  {

    for (Iterator iterator = parameterMap.keySet().iterator(); iterator.hasNext();)
    {
      String paramName = (String) iterator.next();
      String prefix = "vs" + getId() + "$";
      if ( paramName.startsWith(prefix) )
      {
        String[] parm = (String[]) parameterMap.get(paramName);
        for ( int i = 0; i<parm.length;i++)
        {
          String layoutId = null;
          String elementId = null;

          layoutId = paramName.substring( paramName.indexOf("$")+1, paramName.length());
          
          if ( layoutId.indexOf("$") > -1 )
          {
            elementId = layoutId.substring( layoutId.indexOf("$") + 1);
            layoutId = layoutId.substring( 0,  layoutId.indexOf("$"));
          }
          if ( "delete".equals(parm[i] ) && elementId != null)
          {
            AbsoluteLayout layout = (AbsoluteLayout) getUIOBjectById(layoutId);
            UIObject uiObject = getUIOBjectById(layoutId).getUIOBjectById(elementId);
            removeUIObjectFromScreen( layout, uiObject );
          }
          if ( "switchLabelOnTop".equals(parm[i] ) && elementId != null)
          {
            AbsoluteLayout layout = (AbsoluteLayout) getUIOBjectById(layoutId);
            UIObject uiObject = getUIOBjectById(layoutId).getUIOBjectById(elementId);
            
            HashMap layoutMap = layout.getLayoutMap();
            // The layout map is keyed by element name, not by id.
            HashMap attrMap = (HashMap) layoutMap.get( uiObject.getName() );
            
            if ( attrMap.containsKey("labelOnTop") )
              attrMap.remove("labelOnTop");
            else
              attrMap.put("labelOnTop", "true");
            layout.setModified();
          }
          if ( "adjustScreenSize".equals(parm[i] ) )
          {
            // A name ending in "_width800_height600" gives width 800, read up to the next '_', and
            // height 600, read to the end.
            int startOfWidth = paramName.indexOf("_width") + 6;
            int endOfWidth = paramName.indexOf("_",startOfWidth);
            this.setWidth(Integer.valueOf(paramName.substring(startOfWidth, endOfWidth)));
            int startOfHeight = paramName.indexOf("_height") + 7;
            this.setHeight(Integer.valueOf(paramName.substring(startOfHeight)));
          }
          if ( "fill".equals(parm[i] ) && elementId != null)
          {
            AbsoluteLayout layout = (AbsoluteLayout) getUIOBjectById(layoutId);
            UIObject uiObject = getUIOBjectById(layoutId).getUIOBjectById(elementId);
            
            HashMap layoutMap = layout.getLayoutMap();
            HashMap attrMap = (HashMap) layoutMap.get( uiObject.getName() );
            
            if ( attrMap.containsKey("cssClass") )
              attrMap.remove("cssClass");
            else
              attrMap.put("cssClass", "headerPanel");
            setModified();
          }
        }
      }
    }
    super.updateField(parameterMap);
  }

}
