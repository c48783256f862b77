package nl.quarara.esp.testapp.forms;

import nl.quarara.esp.adapter.Adapter;
import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.uiobjects.Action;
import nl.quarara.esp.uiobjects.CronSchedulePanel;
import nl.quarara.esp.uiobjects.HTMLEditor;
import nl.quarara.esp.uiobjects.HTMLTemplateContent;
import nl.quarara.esp.uiobjects.OutputField;

/** An HTML editor with a template and a cron schedule; "save" shows the HTML and the cron string. */
public class EditorsAdapter extends Adapter {

    private static final long serialVersionUID = 1L;

    HTMLEditor editor = new HTMLEditor(HTMLEditor.THEME_ADVANCED);
    CronSchedulePanel schedule;
    OutputField result = new OutputField("result", "text", "", 80);

    public EditorsAdapter(DataObject dataObject) {
        super(dataObject);
    }

    public DataObject main(DataObject dataObject) throws Exception {
        clearScreen(true, false);
        editor.addTemplates(new HTMLTemplateContent("greeting", "a greeting").setContent("<p>Hello <b>there</b></p>"));
        schedule = new CronSchedulePanel();
        schedule.setCronString("0 15 10 ? * 2-6 *");
        dataObject.addUIObject(editor);
        dataObject.addUIObject(schedule);
        dataObject.addUIObject(new Action("save", this, "save"));
        dataObject.addUIObject(result);
        return dataObject;
    }

    public DataObject save(DataObject dataObject) throws Exception {
        result.setValue(editor.getValue() + " | " + schedule.getCronString());
        return dataObject;
    }
}
