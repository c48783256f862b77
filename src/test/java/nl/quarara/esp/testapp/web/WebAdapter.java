package nl.quarara.esp.testapp.web;

import nl.quarara.esp.adapter.Adapter;
import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.servlet.ESPSessionContext;
import nl.quarara.esp.uiobjects.Action;
import nl.quarara.esp.uiobjects.ButtonBar;
import nl.quarara.esp.uiobjects.Header;
import nl.quarara.esp.uiobjects.Label;

/**
 * The screen of the web tests: a title from the application's texts (the greeting, or after the action "Again" its
 * answer), a text of ESP's own, the query parameter "name" and the request events WebEventListener saw.
 */
public class WebAdapter extends Adapter {

    private static final long serialVersionUID = 1L;

    public WebAdapter(DataObject dataObject) {
        super(dataObject);
    }

    public DataObject main(DataObject dataObject) throws Exception {
        return show(dataObject, "web-greeting");
    }

    public DataObject again(DataObject dataObject) throws Exception {
        return show(dataObject, "web-again-done");
    }

    private DataObject show(DataObject dataObject, String title) throws Exception {
        dataObject.clearScreen();
        dataObject.addUIObject(new Header(title, Header.TYPE_SCREEN_NAME));
        dataObject.addUIObject(new Header("esp-label-all-logins-blocked", Header.TYPE_SUB_SCREEN_NAME));
        // The label is added only when the request has a name parameter.
        String name = dataObject.getString("name", (String) null);
        if (name != null) {
            dataObject.addUIObject(new Label(name));
        }
        // Space-separated in the order they happened, e.g. "init exit init"; absent until the
        // first request is noted.
        Object events = ESPSessionContext.getSessionAttribute(WebEventListener.EVENTS);
        if (events != null) {
            dataObject.addUIObject(new Label(events.toString()));
        }
        ButtonBar bar = new ButtonBar();
        // Calls again on this adapter, which replaces the title with the answer.
        bar.addAction(new Action("web-again", this, "again"));
        dataObject.addUIObject(bar);
        return dataObject;
    }
}
