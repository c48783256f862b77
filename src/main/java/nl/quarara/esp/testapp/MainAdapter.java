/*
 * Builds the test application's start screen: main clears the screen, then adds a menu bar holding
 * one application menu and a welcome header. The menu's items open the framework's process manager
 * and active-user list, this application's own adapters, settings management and log off.
 * Adapter.process calls main by reflection, and main is also the name the base class's
 * getDefaultAction returns.
 */
package nl.quarara.esp.testapp;

import nl.quarara.esp.adapter.Adapter;
import nl.quarara.esp.adapter.NewProcessAction;
import nl.quarara.esp.adapter.ProcessManager;
import nl.quarara.esp.adapter.UpdateAdapter;
import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.session.ActiveUserAdapter;
import nl.quarara.esp.uiobjects.Header;
import nl.quarara.esp.uiobjects.LogoffAction;
import nl.quarara.esp.uiobjects.Menu;
import nl.quarara.esp.uiobjects.MenuBar;
import nl.quarara.esp.uiobjects.ViewAction;

/**
 * The main adapter of the test application: its menu bar reaches the framework's ready-made adapters.
 */
public class MainAdapter extends Adapter {

    private static final long serialVersionUID = 1L;

    public MainAdapter(DataObject dataObject) {
        super(dataObject);
    }

    /**
     * Action method with the public DataObject method(DataObject) signature that Adapter.process
     * looks up; it fills the request's data object and returns it.
     */
    public DataObject main(DataObject dataObject) throws Exception {
        dataObject.clearScreen();
        MenuBar menuBar = new MenuBar();
        Menu application = new Menu("menu-application");
        application.addMenuItem(ProcessManager.createNewProcessManagerAction(false));
        application.addMenuItem(ActiveUserAdapter.createNewActiveUserAdapterAction(false));
        // Each NewProcessAction gets a label text code, the adapter class to start and the action
        // method to call on it.
        application.addMenuItem(new NewProcessAction("menu-info", TestInfoAdapter.class, "about"));
        application.addMenuItem(new NewProcessAction("menu-update", UpdateAdapter.class, "main"));
        application.addMenuItem(new NewProcessAction("menu-user-settings", UserSettingsAdapter.class, "main"));
        application.addMenuItem(new ViewAction());
        application.addMenuItem(new SettingsManagementAction());
        application.addMenuItem(new LogoffAction());
        menuBar.addMenu(application);
        dataObject.addUIObject(menuBar);
        dataObject.addUIObject(new Header("welcome", "screen_name"));
        return dataObject;
    }
}
