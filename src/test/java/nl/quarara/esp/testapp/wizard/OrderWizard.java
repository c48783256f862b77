/*
 * A two-step ESPProcess as a test application. Building the process registers NameStep and then
 * ConfirmStep as its adapters. Home offers an action that starts a new process on NameStep's main.
 * NameStep owns the name Field; ConfirmStep reads it through the process, by class name, to title
 * its page. finish copies the field's value into the session attribute "booked", which NameStep
 * shows the next time it is displayed.
 */
package nl.quarara.esp.testapp.wizard;

import nl.quarara.esp.adapter.Adapter;
import nl.quarara.esp.adapter.ESPProcess;
import nl.quarara.esp.adapter.NewProcessAction;
import nl.quarara.esp.adapter.ProcessAwareAdapter;
import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.uiobjects.Field;
import nl.quarara.esp.uiobjects.FloatBar;
import nl.quarara.esp.uiobjects.Header;
import nl.quarara.esp.uiobjects.Label;

/** A two-step wizard as an application writes one: a name, then the confirmation that shows it. */
public class OrderWizard extends ESPProcess {

    private static final long serialVersionUID = 1L;

    public OrderWizard(DataObject dataObject) {
        super(dataObject);
        addAdapter(new NameStep(dataObject));
        addAdapter(new ConfirmStep(dataObject));
    }

    public String getProcessPageName() {
        return getClass().getName();
    }

    /** Finish books the order: the first step shows the last one booked. */
    public DataObject finish(DataObject dataObject) throws Exception {
        // Looks the step up under its class name, the same key ConfirmStep uses; the cast holds
        // because that adapter is the NameStep added in the constructor. The value is read before
        // super.finish runs.
        dataObject.setSessionAttribute("booked", ((NameStep) getAdapterByName(NameStep.class.getName())).name.getValue());
        return super.finish(dataObject);
    }

    /** The main page: starts a wizard on its first step. */
    public static class Home extends Adapter {
        private static final long serialVersionUID = 1L;

        public Home(DataObject dataObject) {
            super(dataObject);
        }

        public DataObject main(DataObject dataObject) {
            dataObject.addUIObject(new Header("Home", "screen_name"));
            FloatBar bar = new FloatBar();
            bar.addAction(new NewProcessAction("order", null, null,
                    getProcessAdapterName(OrderWizard.class.getName(), NameStep.class.getName()), "main"));
            dataObject.addUIObject(bar);
            return dataObject;
        }
    }

    public static class NameStep extends ProcessAwareAdapter {
        private static final long serialVersionUID = 1L;
        /**
         * The same Field object is added on every show, so its value is kept between shows and is
         * what ConfirmStep and finish read.
         */
        Field name = new Field("name", "text", "name", "", 20);

        public NameStep(DataObject dataObject) {
            super(dataObject);
        }

        public DataObject main(DataObject dataObject) {
            dataObject.clearScreen();
            dataObject.addUIObject(new Header("Step one", "screen_name"));
            dataObject.addUIObject(new Label("Booked: " + dataObject.getSessionAttribute("booked")));
            dataObject.addUIObject(name);
            dataObject.addUIObject(getProcess().updateProcessNavigation(new FloatBar()));
            return dataObject;
        }
    }

    public static class ConfirmStep extends ProcessAwareAdapter {
        private static final long serialVersionUID = 1L;

        public ConfirmStep(DataObject dataObject) {
            super(dataObject);
        }

        public DataObject main(DataObject dataObject) {
            // Fetched through the process on each show, so the header carries the name as last
            // submitted on step one.
            NameStep first = (NameStep) getProcess().getAdapterByName(NameStep.class.getName());
            dataObject.clearScreen();
            dataObject.addUIObject(new Header("Order for " + first.name.getValue(), "screen_name"));
            dataObject.addUIObject(getProcess().updateProcessNavigation(new FloatBar()));
            return dataObject;
        }
    }
}
