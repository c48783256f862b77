/*
 * Builds a layout test screen in main and handles its buttons. main registers two toggle actions
 * on the mainBar field, adds two tabs that each hold one field group, three bars whose actions all
 * call press, a hideable panel, a toggle panel and the result label. press and toggle later change
 * result and mainBar, which is why these two are fields and not locals. The second tab's field is
 * mandatory, and only the "check" action has validation turned on here.
 */
package nl.quarara.esp.testapp.forms;

import nl.quarara.esp.adapter.Adapter;
import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.uiobjects.Action;
import nl.quarara.esp.uiobjects.ButtonBar;
import nl.quarara.esp.uiobjects.Field;
import nl.quarara.esp.uiobjects.FieldGroup;
import nl.quarara.esp.uiobjects.FloatBar;
import nl.quarara.esp.uiobjects.HideablePanel;
import nl.quarara.esp.uiobjects.Label;
import nl.quarara.esp.uiobjects.MainBar;
import nl.quarara.esp.uiobjects.Tab;
import nl.quarara.esp.uiobjects.TabbedPanel;
import nl.quarara.esp.uiobjects.ToggleAction;
import nl.quarara.esp.uiobjects.TogglePanel;
import nl.quarara.esp.uiobjects.ToolBar;

/** Tabs, a main bar of toggles, tool/button/float bars, a hideable panel and a toggle panel; each button says its name. */
public class LayoutAdapter extends Adapter {

    private static final long serialVersionUID = 1L;

    Label result = new Label("-");
    MainBar mainBar = new MainBar();

    public LayoutAdapter(DataObject dataObject) {
        super(dataObject);
    }

    public DataObject main(DataObject dataObject) throws Exception {
        clearScreen(true, false);
        // Each toggle action points to its handler by class name and the method name "toggle", not
        // by this instance.
        mainBar.addAction(new ToggleAction("home", "text", "home", getClass().getName(), "toggle"));
        mainBar.addAction(new ToggleAction("work", "text", "work", getClass().getName(), "toggle"));
        dataObject.addUIObject(mainBar);
        TabbedPanel tabs = new TabbedPanel();
        tabs.add(tab("first", new Field("one")));
        // setMandatory does not return a Field type, hence the cast back to Field.
        tabs.add(tab("second", (Field) new Field("two").setMandatory(true)));
        dataObject.addUIObject(tabs);
        ToolBar toolBar = new ToolBar();
        toolBar.addAction(new Action("tool", this, "press"));
        dataObject.addUIObject(toolBar);
        ButtonBar buttonBar = new ButtonBar();
        buttonBar.addAction(new Action("button", this, "press"));
        dataObject.addUIObject(buttonBar);
        FloatBar floatBar = new FloatBar();
        floatBar.addAction(new Action("float", this, "press"));
        floatBar.addAction(new Action("check", this, "press").setValidationEnabled(true));
        dataObject.addUIObject(floatBar);
        HideablePanel hideable = new HideablePanel("extra", 200, 100, 50);
        hideable.addUIObject(new Label("hidden text"));
        dataObject.addUIObject(hideable);
        TogglePanel toggles = new TogglePanel();
        toggles.add(new FieldGroup("more"), false);
        dataObject.addUIObject(toggles);
        dataObject.addUIObject(result);
        return dataObject;
    }

    /**
     * Wraps one field in a field group inside a new tab, the nesting that TabbedPanel is given
     * here.
     */
    private static Tab tab(String label, Field field) {
        Tab tab = new Tab(label);
        FieldGroup group = new FieldGroup();
        group.add(field);
        tab.add(group);
        return tab;
    }

    public DataObject press(DataObject dataObject) throws Exception {
        // Uses the label of the action that fired, for example "pressed tool"; ScreensIT sees it
        // rendered as "Pressed Tool".
        result.setLabel("pressed " + dataObject.getExecutedActionObject().getLabel());
        return dataObject;
    }

    public DataObject toggle(DataObject dataObject) throws Exception {
        // Makes the clicked toggle the active one in the main bar; ScreensIT checks for this by
        // reopening the start page.
        mainBar.activateAction((ToggleAction) dataObject.getExecutedActionObject());
        return dataObject;
    }
}
