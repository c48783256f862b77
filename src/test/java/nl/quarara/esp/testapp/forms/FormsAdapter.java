package nl.quarara.esp.testapp.forms;

import java.util.Locale;

import nl.quarara.esp.adapter.Adapter;
import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.event.EventListener;
import nl.quarara.esp.uiobjects.Action;
import nl.quarara.esp.uiobjects.BooleanComboBox;
import nl.quarara.esp.uiobjects.CheckBox;
import nl.quarara.esp.uiobjects.ComboBox;
import nl.quarara.esp.uiobjects.CurrencyField;
import nl.quarara.esp.uiobjects.DateField;
import nl.quarara.esp.uiobjects.DecimalField;
import nl.quarara.esp.uiobjects.Field;
import nl.quarara.esp.uiobjects.FieldGroup;
import nl.quarara.esp.uiobjects.NumberField;
import nl.quarara.esp.uiobjects.OutputField;
import nl.quarara.esp.uiobjects.RadioButton;
import nl.quarara.esp.uiobjects.RadioGroup;
import nl.quarara.esp.uiobjects.TextArea;
import nl.quarara.esp.uiobjects.TimeField;
import nl.quarara.esp.uiobjects.TimestampField;
import nl.quarara.esp.uiobjects.UIObject;

/** A form with each kind of input field; "save" shows the typed values the fields give back. */
public class FormsAdapter extends Adapter {

    private static final long serialVersionUID = 1L;

    Field name = new Field("name");
    NumberField count = new NumberField("count", 5, true);
    DecimalField amount = new DecimalField("amount", 9, 2, true);
    CurrencyField price = new CurrencyField("price", 0.0, "12", new Locale("nl", "NL"));
    DateField date = new DateField("date");
    TimeField time = new TimeField("time");
    TimestampField stamp = new TimestampField("stamp");
    TextArea text = new TextArea("text");
    CheckBox check = new CheckBox("check");
    RadioGroup radio = new RadioGroup("radio", "radio");
    ComboBox combo = new ComboBox("combo", new String[] { "red", "green" }, new String[] { "R", "G" }, "R");
    BooleanComboBox yesNo = new BooleanComboBox("yesno");
    OutputField result = new OutputField("result", "text", "", 80);

    public FormsAdapter(DataObject dataObject) {
        super(dataObject);
    }

    public DataObject main(DataObject dataObject) throws Exception {
        clearScreen(true, false);
        name.setMandatory(true);
        radio.add(new RadioButton("small", "S"));
        radio.add(new RadioButton("large", "L"));
        combo.setSelectedOptionValue("X"); // not an option: invalid until the user chooses
        count.addOnChangeListener(new EventListener() {
            private static final long serialVersionUID = 1L;

            public void event(UIObject source, String type) throws Exception {
                result.setValue("changed " + count.getValue());
            }
        });
        FieldGroup group = new FieldGroup("form");
        group.add(name);
        group.add(count);
        group.add(amount);
        group.add(price);
        group.add(date);
        group.add(time);
        group.add(stamp);
        group.add(text);
        group.add(check);
        group.add(radio);
        group.add(combo);
        group.add(yesNo);
        group.add(result);
        dataObject.addUIObject(group);
        dataObject.addUIObject(new Action("save", this, "save").setValidationEnabled(true));
        return dataObject;
    }

    public DataObject save(DataObject dataObject) throws Exception {
        text.pack(2);
        result.setValue(name.getValue() + "|" + count.getInteger() + "|" + amount.getBigDecimal() + "|" + price.getDouble()
                + "|" + new java.sql.Date(date.getValueAsDate().getTime()) + "|" + time.getValueAsTime() + "|" + stamp.getValueAsTimestamp()
                + "|" + text.getValue() + "|" + check.getBoolean() + "|" + radio.getSelectedValue() + "|"
                + combo.getSelectedOptionValue() + "|" + yesNo.getSelectedOptionValue());
        return dataObject;
    }
}
