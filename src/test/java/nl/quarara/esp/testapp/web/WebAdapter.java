package nl.quarara.esp.testapp.web;

import nl.quarara.esp.adapter.Adapter;
import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.servlet.ESPSessionContext;
import nl.quarara.esp.uiobjects.Action;
import nl.quarara.esp.uiobjects.ButtonBar;
import nl.quarara.esp.uiobjects.Header;

/**
 * The screen of the web tests: a greeting from the application's texts, a text of ESP's own, the query parameter
 * "name", the request events WebEventListener saw, and the action "Again".
 */
public class WebAdapter extends Adapter {

    private static final long serialVersionUID = 1L;

    public WebAdapter(DataObject dataObject) {
        super(dataObject);
    }

    public DataObject main(DataObject dataObject) throws Exception {
        dataObject.clearScreen();
        dataObject.addUIObject(new Header("web-greeting", Header.TYPE_SCREEN_NAME));
        dataObject.addUIObject(new Header("esp-label-all-logins-blocked", Header.TYPE_SUB_SCREEN_NAME));
        String name = dataObject.getString("name", (String) null);
        if (name != null) {
            dataObject.addUIObject(new Header(name, Header.TYPE_SUB_SCREEN_NAME));
        }
        Object events = ESPSessionContext.getSessionAttribute(WebEventListener.EVENTS);
        if (events != null) {
            dataObject.addUIObject(new Header(events.toString(), Header.TYPE_SUB_SCREEN_NAME));
        }
        ButtonBar bar = new ButtonBar();
        bar.addAction(new Action("web-again", this, "again"));
        dataObject.addUIObject(bar);
        return dataObject;
    }

    public DataObject again(DataObject dataObject) throws Exception {
        main(dataObject);
        dataObject.addUIObject(new Header("web-again-done", Header.TYPE_SUB_SCREEN_NAME));
        return dataObject;
    }
}
