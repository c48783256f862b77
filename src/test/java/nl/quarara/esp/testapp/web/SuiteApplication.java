/*
 * Describes the test application to the suite through the Application interface: a fixed name
 * "web", the label "web-greeting" and a resource path for its texts. It declares no database
 * manager and no listeners, returning null for each.
 */
package nl.quarara.esp.testapp.web;

import nl.quarara.esp.servlet.ApplicationLifeCycleListener;
import nl.quarara.esp.servlet.ESPEventListener;
import nl.quarara.esp.servlet.SessionLifeCycleListener;
import nl.quarara.vegas.suite.Application;
import nl.quarara.vegas.suite.Module;

/** An application of the suite, named by the JDA_Application_Class of the jar WebResourcesIT makes. */
public class SuiteApplication implements Application {

    public String getDBManagerCLassName() {
        return null;
    }

    public String getTextCodePath() {
        return "nl/quarara/esp/testapp/web/Texts";
    }

    public String getApplicationName() {
        return "web";
    }

    public String getApplicationLabel() {
        return "web-greeting";
    }

    /**
     * An empty array rather than null, so the application has no modules.
     */
    public Module[] getModules() {
        return new Module[0];
    }

    public ApplicationLifeCycleListener getApplicationLifeCycleListener() {
        return null;
    }

    public SessionLifeCycleListener getSessionLifeCycleListener() {
        return null;
    }

    public ESPEventListener getESPEventListener() {
        return null;
    }
}
