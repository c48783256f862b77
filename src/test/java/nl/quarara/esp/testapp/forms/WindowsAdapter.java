/*
 * Builds a float bar with one action per entry in buttons, each bound to the method of the same
 * name, and a result label. Most handlers add a window or a dialog to the adapter's dataObject and
 * return it. delete and answer run as follow-up actions of the confirmation window and the dialog,
 * and message and clear end by throwing an exception instead of returning.
 */
package nl.quarara.esp.testapp.forms;

import nl.quarara.esp.adapter.Adapter;
import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.uiobjects.Action;
import nl.quarara.esp.uiobjects.ConfirmationWindow;
import nl.quarara.esp.uiobjects.Dialog;
import nl.quarara.esp.uiobjects.ErrorWindow;
import nl.quarara.esp.uiobjects.FloatBar;
import nl.quarara.esp.uiobjects.InfoWindow;
import nl.quarara.esp.uiobjects.Label;
import nl.quarara.esp.uiobjects.Message;
import nl.quarara.esp.uiobjects.UIObject;
import nl.quarara.esp.uiobjects.UserMessageException;
import nl.quarara.esp.uiobjects.WarningWindow;
import nl.quarara.esp.uiobjects.Window;
import nl.quarara.esp.util.ClearMessagesException;

/** Each button opens a kind of window or dialog, or ends with a message; the answers show on the label. */
public class WindowsAdapter extends Adapter {

    private static final long serialVersionUID = 1L;

    Label result = new Label("-");

    public WindowsAdapter(DataObject dataObject) {
        super(dataObject);
    }

    public DataObject main(DataObject dataObject) throws Exception {
        clearScreen(true, false);
        FloatBar bar = new FloatBar();
        // Each name is used both as the action label and as the method name, so both must change
        // together.
        String[] buttons = { "window", "info", "warning", "error", "confirm", "dialog", "message", "clear" };
        for (int i = 0; i < buttons.length; i++) {
            bar.addAction(new Action(buttons[i], this, buttons[i]));
        }
        dataObject.addUIObject(bar);
        dataObject.addUIObject(result);
        return dataObject;
    }

    public DataObject window(DataObject dataObject) {
        Window window = new Window();
        window.setLabel("note");
        window.add(new Label("window text"));
        return show(window);
    }

    public DataObject info(DataObject dataObject) {
        return show(new InfoWindow("info text"));
    }

    public DataObject warning(DataObject dataObject) {
        return show(new WarningWindow("warning text"));
    }

    public DataObject error(DataObject dataObject) {
        return show(new ErrorWindow("error text"));
    }

    public DataObject confirm(DataObject dataObject) {
        // delete runs only when the confirmation is answered Yes; after No, result keeps its old
        // text.
        return show(new ConfirmationWindow("sure?", new Action("delete", this, "delete")));
    }

    /**
     * Adds the window to the adapter's own dataObject field, not to the parameter the caller
     * received.
     */
    private DataObject show(UIObject window) {
        dataObject.addUIObject(window);
        return dataObject;
    }

    public DataObject delete(DataObject dataObject) {
        result.setLabel("deleted");
        return dataObject;
    }

    public DataObject dialog(DataObject dataObject) {
        // The "&" in the prompt text comes out in the HTML as &amp;.
        return show(new Dialog(new Message("your name & town?", Message.TYPE_PROMPT), new Action("answer", this, "answer")));
    }

    public DataObject answer(DataObject dataObject) {
        // getDialogAnswer gives the posted esp_dialogAnswer text, so the answer "Jan" becomes
        // "hello Jan", which is rendered as "Hello Jan".
        result.setLabel("hello " + dataObject.getDialogAnswer());
        return dataObject;
    }

    public DataObject message(DataObject dataObject) throws Exception {
        throw new UserMessageException("be careful");
    }

    public DataObject clear(DataObject dataObject) throws Exception {
        throw new ClearMessagesException();
    }
}
