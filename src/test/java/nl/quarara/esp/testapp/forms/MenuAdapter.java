/*
 * Builds the start screen of the forms app: a menu bar with one menu whose items each start a new
 * process on a test adapter's main method. The tests click these items by their displayed labels,
 * such as "Forms", "Layout" or "Windows". The screen is emptied first, so nothing from a previous
 * screen stays on the page.
 */
package nl.quarara.esp.testapp.forms;

import nl.quarara.esp.adapter.Adapter;
import nl.quarara.esp.adapter.NewProcessAction;
import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.uiobjects.Menu;
import nl.quarara.esp.uiobjects.MenuBar;

/** The main screen of the UI object tests (forms.xml): a menu bar that starts each test screen. */
public class MenuAdapter extends Adapter {

    private static final long serialVersionUID = 1L;

    public MenuAdapter(DataObject dataObject) {
        super(dataObject);
    }

    public DataObject main(DataObject dataObject) throws Exception {
        dataObject.clearScreen();
        MenuBar menuBar = new MenuBar();
        Menu screens = new Menu("screens", null, "screens", "screens.gif");
        screens.addMenuItem(new NewProcessAction("forms", FormsAdapter.class, "main"));
        screens.addMenuItem(new NewProcessAction("references", ReferencesAdapter.class, "main"));
        screens.addMenuItem(new NewProcessAction("tree", TreeAdapter.class, "main"));
        screens.addMenuItem(new NewProcessAction("layout", LayoutAdapter.class, "main"));
        screens.addMenuItem(new NewProcessAction("windows", WindowsAdapter.class, "main"));
        screens.addMenuItem(new NewProcessAction("editors", EditorsAdapter.class, "main"));
        menuBar.addMenu(screens);
        dataObject.addUIObject(menuBar);
        return dataObject;
    }
}
