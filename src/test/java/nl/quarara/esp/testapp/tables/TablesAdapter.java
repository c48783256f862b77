/*
 * Builds the test screens over a fixed list of ten Fruit beans. table shows a paged collection
 * table with search, find, position, selection and export actions. maintenance wraps another fruit
 * table in a MaintenancePanel whose editor refuses edits above a price. layout shows a variable
 * screen and a portal of three portlets. Each screen method clears the screen, adds its UI objects
 * to the DataObject and returns it. The actions call pick, selected, csv and pdf by name; all of
 * these except pick read the field that table() sets, so table() must already have run on this
 * adapter.
 */
package nl.quarara.esp.testapp.tables;

import java.util.ArrayList;

import nl.quarara.esp.adapter.Adapter;
import nl.quarara.esp.dataobject.BinaryObject;
import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.uiobjects.Action;
import nl.quarara.esp.uiobjects.CollectionTable;
import nl.quarara.esp.uiobjects.CommonTable;
import nl.quarara.esp.uiobjects.CommonVariableScreen;
import nl.quarara.esp.uiobjects.ContextAction;
import nl.quarara.esp.uiobjects.ContextMenu;
import nl.quarara.esp.uiobjects.FloatBar;
import nl.quarara.esp.uiobjects.Label;
import nl.quarara.esp.uiobjects.MaintenancePanel;
import nl.quarara.esp.uiobjects.Message;
import nl.quarara.esp.uiobjects.Portal;
import nl.quarara.esp.uiobjects.Portlet;
import nl.quarara.esp.uiobjects.TableRow;
import nl.quarara.esp.uiobjects.UIObject;
import nl.quarara.esp.util.DefaultEditor;

/** Test screens of the tables helper: a collection table, a maintenance panel, a variable screen and a portal. */
public class TablesAdapter extends Adapter {

    private static final long serialVersionUID = 1L;

    /**
     * Set only by table(); it is read later by selected, csv and pdf.
     */
    private CollectionTable table;

    public TablesAdapter(DataObject dataObject) {
        super(dataObject);
    }

    static ArrayList fruits() {
        ArrayList list = new ArrayList();
        String[] names = { "apple", "banana", "cherry", "date", "elderberry", "fig", "grape", "kiwi", "lemon", "mango" };
        for (int i = 0; i < names.length; i++) {
            // Because * and % share one precedence and bind left to right, the price is 10 +
            // ((i*7) % 10) * 3. For banana, i=1 gives 7 and so 31; for kiwi, i=7 gives 49 % 10 = 9
            // and so 37. Since 7 and 10 share no factor, i*7 % 10 takes each value from 0 to 9
            // once, so the ten prices are distinct, from 10 to 37 in steps of 3.
            list.add(new Fruit(names[i], 10 + (i * 7) % 10 * 3));
        }
        return list;
    }

    static CollectionTable fruitTable(String name) throws Exception {
        // Each call builds a new list, so the tables made here never share their Fruit objects.
        CollectionTable table = new CollectionTable(Fruit.class, fruits(), 4);
        table.setName(name);
        table.setColumnNames(new String[] { "name", "price" });
        table.setSortable(true);
        table.setMultipleSelectable();
        return table;
    }

    /** Job 26: a collection table with search, find, position, context menu, row action and downloads. */
    public DataObject table(DataObject dataObject) throws Exception {
        dataObject.clearScreen();
        // Kept in the field so that the float bar actions can later read its selection and export
        // it.
        table = fruitTable("fruit-table");
        table.setAddSelectAllRowsContextMenuItem(true);
        table.setAddUnSelectAllRowsContextMenuItem(true);
        ContextMenu menu = new ContextMenu();
        menu.addContextMenuItem(new ContextAction("weigh", ContextAction.TARGET_TABLE_ROW) {
            private static final long serialVersionUID = 1L;

            public boolean execute(DataObject dataObject) throws Exception {
                // The contexted object is the row that was right-clicked, and its object is the
                // Fruit shown in that row.
                dataObject.addUIObject(new Message("weighed " + ((Fruit) ((TableRow) getContextedUIObject()).getObject()).getName()));
                return true;
            }
        });
        table.setContextMenu(menu);
        // This action and the float bar actions name methods of this class by string, so renaming
        // pick, selected, csv or pdf breaks them.
        table.setRowAction(new Action("pick", TablesAdapter.class, "pick"));
        table.reloadPage();
        dataObject.addUIObject(table.createSearch(new String[] { "name", "price" }));
        dataObject.addUIObject(table);
        FloatBar bar = new FloatBar();
        bar.addAction(table.createFindAction("name"));
        bar.addAction(table.createPositionAction("price"));
        bar.addAction(new Action("selected", TablesAdapter.class, "selected"));
        bar.addAction(new Action("csv", TablesAdapter.class, "csv"));
        bar.addAction(new Action("pdf", TablesAdapter.class, "pdf"));
        dataObject.addUIObject(bar);
        return dataObject;
    }

    public DataObject pick(DataObject dataObject) throws Exception {
        dataObject.addUIObject(new Message("picked " + ((Fruit) CommonTable.getClickedTableRowObject(dataObject)).getName()));
        return dataObject;
    }

    public DataObject selected(DataObject dataObject) throws Exception {
        StringBuilder names = new StringBuilder("selected:");
        // When nothing is selected the message is just "selected:".
        for (Object fruit : table.getSelectedObjects()) {
            names.append(' ').append(((Fruit) fruit).getName());
        }
        dataObject.addUIObject(new Message(names.toString()));
        return dataObject;
    }

    public DataObject csv(DataObject dataObject) throws Exception {
        // Returns a BinaryObject in place of the screen, so the reply is the CSV text as a
        // download; pdf does the same with the table's PDF.
        return new BinaryObject(table.getCSV(true, false, true, true), BinaryObject.TYPE_TEXT, dataObject);
    }

    public DataObject pdf(DataObject dataObject) throws Exception {
        return new BinaryObject(table.getPDF("fruit"), BinaryObject.TYPE_PDF, dataObject);
    }

    /** Job 32: fruit maintained through a DefaultEditor; fruit dearer than 30 can only be viewed. */
    public DataObject maintenance(DataObject dataObject) throws Exception {
        dataObject.clearScreen();
        DefaultEditor editor = new DefaultEditor(Fruit.class, null, new String[] { "name", "price" }) {
            private static final long serialVersionUID = 1L;

            public boolean allowEdit(Object fruit) {
                // A price of exactly 30 can still be edited; banana at 31, elderberry at 34 and
                // kiwi at 37 can only be viewed.
                return ((Fruit) fruit).getPrice() <= 30;
            }
        };
        // fruitTable(null) gives this table no name.
        dataObject.addUIObject(new MaintenancePanel(Fruit.class, "fruit", "fruits", fruitTable(null), editor, null));
        return dataObject;
    }

    /** Job 33: a variable screen of a fruit's fields, and a portal of fruit portlets. */
    public DataObject layout(DataObject dataObject) throws Exception {
        dataObject.clearScreen();
        dataObject.addUIObject(new CommonVariableScreen(Fruit.class, "fruit-screen",
                "name=name,left='10',top='10';name=$1(name=price,left='5',top='5';),left='10',top='50',width='300',height='60';")
                .setEditable(true));
        Portal portal = new Portal("fruit-portal");
        String[] names = { "apples", "pears", "plums" };
        for (int i = 0; i < names.length; i++) {
            // A final copy for each pass, so that each anonymous portlet captures its own name.
            final String name = names[i];
            portal.addUIObject(new Portlet(name, name, "all " + name) {
                private static final long serialVersionUID = 1L;

                // The same label serves as the portlet's content and as its summary view.
                private final Label view = new Label(name + " today");

                {
                    addUIObject(view);
                }

                public UIObject getSummeryView() {
                    return view;
                }
            });
        }
        // The layout string names only the apples portlet.
        portal.setLayout("apples:300,200,10,10;");
        dataObject.addUIObject(portal);
        return dataObject;
    }
}
