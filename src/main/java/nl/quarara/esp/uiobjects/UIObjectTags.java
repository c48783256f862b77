/*
 * Holds the XML element names of the ESP interface, with one public string constant for each kind
 * of UI object, so that code writing or reading that XML can name a tag by constant instead of by
 * literal. The class has no state and no methods. Every member is a static final String whose
 * value is the exact tag text that appears in the document.
 */
package nl.quarara.esp.uiobjects;

/**
 * Java interpretation of the ESP XML interface. An XML document is used for 
 * bi-directional communication between ESP clients (usually a web browser) and
 * the ESP server (alias J2EE application server).
 */
public class UIObjectTags {
    /**
     * Each value is a literal tag name and must match the XML exactly, including case and hyphens.
     * Renaming a constant is harmless, but changing its string changes the element that is written
     * or expected.
     */
    public static final String ABSOLUTELAYOUT       = "absolute-layout";
    public static final String ACTION               = "action";
    /**
     * Most tags are lowercase and hyphenated, but this one is camelCase.
     */
    public static final String APPLICATION_STRING   = "appString";
    public static final String BUTTON_BAR           = "button-bar";
    public static final String CHART                = "chart";
    public static final String CHECKBOX             = "check-box";
    /**
     * The constant name and the tag differ here: a combo box is written as a selection-field
     * element.
     */
    public static final String COMBO_BOX            = "selection-field";
    public static final String CONTEXT_MENU         = "context-menu";
    public static final String CUSTOM_PANEL         = "custom-panel";
    public static final String DEFAULT_ACTION       = "default-action";
    public static final String DIALOG               = "dialog";
    /**
     * External components use the tag 3rdParty and external web content panels use iFrame. Neither
     * follows the hyphenated lowercase pattern of the other tags.
     */
    public static final String EXTERNAL_COMPONENT   = "3rdParty";
    public static final String EXTERNAL_WEB_CONTENT_PANEL = "iFrame";
    public static final String ESP                  = "esp";
    public static final String FIELD                = "field";
    public static final String FIELD_GROUP          = "field-group";
    public static final String FIELD_VALIDATOR      = "validator";
    public static final String FLOAT_BAR            = "float-bar";
    public static final String GRID_LAYOUT          = "grid-layout";
    public static final String HEADER               = "header";
    public static final String HELP_ACTION          = "help-action";
    public static final String HELP_CONTEXT         = "help-context";
    public static final String HIDEABLE_PANEL       = "hideable-panel";
    public static final String HTML_EDITOR          = "html-editor";
    public static final String HTML_PANEL           = "html-panel";
    public static final String HTML_TEMPLATE        = "html-template";
    public static final String IMAGE                = "image";
    public static final String IMAGE_ACTION         = "image-action";
    public static final String LABEL                = "label";
    public static final String LOGIN_PANEL          = "login-panel";
    public static final String MAIN_BAR             = "main-bar";
    public static final String MENU                 = "menu";
    public static final String MENU_BAR             = "menu-bar";
    /**
     * MENUBAR_ITEM and MENU_ITEM hold the same string. A menu bar item and a menu item therefore
     * produce identical elements and can't be told apart by tag name alone.
     */
    public static final String MENUBAR_ITEM         = "menu-item";
    public static final String MENU_ITEM            = "menu-item";
    public static final String MESSAGE              = "message";
    public static final String OPTION               = "option";
    public static final String OUTPUT_ACTION        = "output-action";
    public static final String OUTPUT_FIELD         = "output-field";
    public static final String PANEL                = "panel";
    public static final String PORTAL               = "portal";
    public static final String PORTLET              = "portlet";
    public static final String PROGRESS_BAR         = "progress-bar";
    public static final String RADIO_BUTTON         = "radio-button";
    public static final String RADIO_GROUP          = "radio-group";
    public static final String REFERENCE_FIELD      = "reference-field";
    /**
     * This tag is camelCase, like appString. The other action tags, such as output-action and
     * image-action, are hyphenated.
     */
    public static final String REDIRECT_ACTION      = "redirectAction";
    public static final String SEARCH_PANEL         = "search-panel";
    public static final String SCREEN               = "screen";
    public static final String SEPARATOR            = "separator";
    public static final String SPAN                 = "span";
    public static final String TAB                  = "tab";
    public static final String TABBED_PANEL         = "tabbed-panel";
    public static final String TABLE                = "table";
    public static final String TABLE_HEADER         = "table-header";
    public static final String TABLE_HEADER_FIELD   = "table-header-field";
    public static final String TABLE_ROW            = "table-row";
    public static final String TASK_BAR             = "task-bar";
    public static final String TEXTAREA             = "text-area";
    /**
     * A toggle button is written under the tag toggle-action, not toggle-button.
     */
    public static final String TOGGLE_BUTTON        = "toggle-action";
    public static final String TOGGLE_GROUP         = "toggle-group";
    public static final String TOGGLE_PANEL         = "toggle-panel";
    public static final String TOOL_BAR             = "tool-bar";
    public static final String TREE                 = "tree";
    public static final String TREENODE             = "tree-node";
    public static final String TREEPANEL            = "tree-panel";
    /**
     * The tree label and tree action tags have no hyphen, unlike tree-node and tree-panel.
     */
    public static final String TREELABEL            = "treelabel";
    public static final String TREEACTION           = "treeaction";
    public static final String VARIABLE_SCREEN      = "variable-screen";
    public static final String WEB_EXTENSION        = "web-extension";
    public static final String WINDOW               = "window";
    public static final String WORK_PANE            = "work-pane";
}
