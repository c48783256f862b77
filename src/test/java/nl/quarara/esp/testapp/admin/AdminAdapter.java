package nl.quarara.esp.testapp.admin;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import nl.quarara.esp.adapter.Adapter;
import nl.quarara.esp.adapter.NewProcessAction;
import nl.quarara.esp.dataobject.BinaryObject;
import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.helpers.UserSettingsHelper;
import nl.quarara.esp.testapp.SettingsManagementAction;
import nl.quarara.esp.testapp.UserSettingsAdapter;
import nl.quarara.esp.uiobjects.Action;
import nl.quarara.esp.uiobjects.Chart;
import nl.quarara.esp.uiobjects.CollectionTable;
import nl.quarara.esp.uiobjects.Field;
import nl.quarara.esp.uiobjects.FieldGroup;
import nl.quarara.esp.uiobjects.FileSelectionField;
import nl.quarara.esp.uiobjects.FloatBar;
import nl.quarara.esp.uiobjects.Menu;
import nl.quarara.esp.uiobjects.MenuBar;
import nl.quarara.esp.uiobjects.Message;
import nl.quarara.esp.util.ChartDataSource;
import nl.quarara.util.NameValuePair;
import nl.quarara.vegas.Setting;

/**
 * An application's screen with a table to download as CSV, a chart whose data is fetched raw, a form with a file to
 * upload, a filter kept with UserSettingsHelper, and a menu to the user settings admin and the default settings.
 */
public class AdminAdapter extends Adapter {

    private static final long serialVersionUID = 1L;

    private CollectionTable table;
    private final Field filter = new Field("filter");
    private final Field note = new Field("note");
    private final FileSelectionField file = new FileSelectionField("file");

    public AdminAdapter(DataObject dataObject) {
        super(dataObject);
    }

    public DataObject main(DataObject dataObject) throws Exception {
        dataObject.clearScreen();
        MenuBar menuBar = new MenuBar();
        Menu menu = new Menu("menu-application");
        menu.addMenuItem(new NewProcessAction("menu-user-settings", UserSettingsAdapter.class, "main"));
        menu.addMenuItem(new SettingsManagementAction());
        menuBar.addMenu(menu);
        dataObject.addUIObject(menuBar);
        table = new CollectionTable(NameValuePair.class, new ArrayList(Arrays.asList(new NameValuePair("apples", "3"),
                new NameValuePair("pears", "5"))), 10);
        table.setColumnNames(NameValuePair.NAMES);
        table.reload();
        dataObject.addUIObject(table);
        dataObject.addUIObject(new Chart(Chart.TYPE_COLUMN, new FruitData()));
        FieldGroup group = new FieldGroup("settings");
        group.add(filter);
        dataObject.addUIObject(group);
        FloatBar bar = new FloatBar();
        bar.addAction(new Action("Download", this, "download", true));
        bar.addAction(new Action("Upload a file", this, "uploadForm"));
        bar.addAction(new Action("Save filter", this, "saveFilter"));
        bar.addAction(new Action("Read filter", this, "readFilter"));
        dataObject.addUIObject(bar);
        return dataObject;
    }

    public DataObject download(DataObject dataObject) throws Exception {
        BinaryObject csv = new BinaryObject(table.getCSV(true, false, true, true), BinaryObject.TYPE_TEXT, dataObject);
        csv.openSaveAsDialog("fruit.csv");
        return csv;
    }

    public DataObject saveFilter(DataObject dataObject) throws Exception {
        UserSettingsHelper.store(null, "orders", "TF", "open", filter.getValue());
        return dataObject;
    }

    public DataObject readFilter(DataObject dataObject) throws Exception {
        Setting setting = UserSettingsHelper.getSetting("orders", "TF", "open");
        filter.setValue(setting == null ? "none" : setting.getUser() + ": " + setting.getValue());
        return dataObject;
    }

    public DataObject uploadForm(DataObject dataObject) throws Exception {
        dataObject.clearScreen();
        FieldGroup group = new FieldGroup("upload");
        group.add(note);
        group.add(file);
        dataObject.addUIObject(group);
        dataObject.addUIObject(new Action("Send", this, "upload"));
        return dataObject;
    }

    public DataObject upload(DataObject dataObject) throws Exception {
        file.validateSize(dataObject);
        byte[] content = file.getFileContent(dataObject);
        dataObject.addUIObject(new Message(note.getValue() + " " + file.getFileName() + ": "
                + new String(content, StandardCharsets.UTF_8), null, false));
        return dataObject;
    }

    /** The chart's data: one category per fruit. */
    static class FruitData implements ChartDataSource {

        private static final long serialVersionUID = 1L;
        private static final String[][] FRUIT = { { "apples", "3" }, { "pears", "5" } };
        private int at = -1;

        public boolean nextCategory() {
            return ++at < FRUIT.length;
        }

        public boolean nextSubcategory() {
            return false;
        }

        public void reset() {
            at = -1;
        }

        public String getName() {
            return FRUIT[at][0];
        }

        public String getValue() {
            return FRUIT[at][1];
        }

        public String getLink() {
            return null;
        }

        public String getAlpha() {
            return null;
        }

        public String getTooltip() {
            return null;
        }

        public String getColor() {
            return null;
        }

        public Boolean getShowName() {
            return null;
        }
    }
}
