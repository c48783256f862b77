/*
 * Builds a group of four reference fields and an output field. fruit picks from an in-memory list
 * of Fruit beans, day from a calendar, colour from a palette, and setting from the settings rows
 * whose context is CONTEXT. main tells each list field which bean properties give its value, its
 * description, its table columns and its search columns. show then joins all current picks into
 * result. The setting field is created anew each time main runs.
 */
package nl.quarara.esp.testapp.forms;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;

import nl.quarara.esp.adapter.Adapter;
import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.uiobjects.Action;
import nl.quarara.esp.uiobjects.CollectionReferenceField;
import nl.quarara.esp.uiobjects.ColorSelectionField;
import nl.quarara.esp.uiobjects.DateSelectionField;
import nl.quarara.esp.uiobjects.FieldGroup;
import nl.quarara.esp.uiobjects.ODBQueryReferenceField;
import nl.quarara.esp.uiobjects.OutputField;
import nl.quarara.jsql.DBData;
import nl.quarara.suite.db.UserSettingsQuery;
import nl.quarara.suite.db.UserSettingsTable;

/** Reference fields: a fruit from a collection, a day from the calendar, a colour, and a setting from the database. */
public class ReferencesAdapter extends Adapter {

    private static final long serialVersionUID = 1L;

    /** The context of the settings rows that the setting field looks up. */
    public static final String CONTEXT = "formsIT";

    /**
     * Picking cherry gives the value "C" and the description "cherry", through the property names
     * set in main.
     */
    CollectionReferenceField fruit = new CollectionReferenceField("fruit",
            new ArrayList(Arrays.asList(new Fruit("A", "apple"), new Fruit("B", "banana"), new Fruit("C", "cherry"))), Fruit.class);
    /**
     * The calendar starts at 1 December 2026, so day 25 lies in the first month shown.
     */
    DateSelectionField day = new DateSelectionField("day", java.sql.Date.valueOf("2026-12-01"));
    ColorSelectionField colour = new ColorSelectionField("colour");
    ODBQueryReferenceField setting;
    OutputField result = new OutputField("result", "text", "", 80);

    public ReferencesAdapter(DataObject dataObject) {
        super(dataObject);
    }

    public DataObject main(DataObject dataObject) throws Exception {
        clearScreen(true, false);
        // These property names must match the Fruit getters: "code" reads getCode and "name" reads
        // getName.
        fruit.setValueField("code");
        fruit.setDescriptionField("name");
        fruit.setTableFields(new String[] { "code", "name" });
        fruit.setSearchFields(new String[] { "name" });
        setting = new ODBQueryReferenceField("setting", "text",
                new UserSettingsQuery("context = '" + CONTEXT + "'", DBData.getDefaultDBData("")), UserSettingsTable.class);
        setting.setValueField("key1");
        setting.setDescriptionField("key2");
        setting.setTableFields(new String[] { "key1", "key2" });
        // key1 is the table key of the settings lookup, and it is also the field's value.
        setting.setTableKeys(new String[] { "key1" });
        FieldGroup group = new FieldGroup("references");
        group.add(fruit);
        group.add(day);
        group.add(colour);
        group.add(setting);
        group.add(result);
        dataObject.addUIObject(group);
        dataObject.addUIObject(new Action("show", this, "show"));
        return dataObject;
    }

    public DataObject show(DataObject dataObject) throws Exception {
        // The date is wrapped in java.sql.Date so that it prints as yyyy-mm-dd, for example "C
        // cherry|2026-12-25|CC0000|k2 two".
        result.setValue(fruit.getValue() + " " + fruit.getDescription() + "|" + new java.sql.Date(day.getValueAsDate().getTime())
                + "|" + colour.getValue() + "|" + setting.getValue() + " " + setting.getDescription());
        return dataObject;
    }

    /**
     * Serializable, because the list of fruits is held in a field of the adapter.
     */
    public static class Fruit implements Serializable {
        private static final long serialVersionUID = 1L;
        private final String code, name;

        public Fruit(String code, String name) {
            this.code = code;
            this.name = name;
        }

        public String getCode() {
            return code;
        }

        public String getName() {
            return name;
        }
    }
}
