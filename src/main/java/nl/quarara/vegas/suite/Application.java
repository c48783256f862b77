/*
 * Describes one installable application: its database manager class name, text code path, name and
 * label, its modules, and its listeners for application lifecycle, session lifecycle and ESP
 * events.
 */
package nl.quarara.vegas.suite;

import nl.quarara.esp.servlet.ApplicationLifeCycleListener;
import nl.quarara.esp.servlet.ESPEventListener;
import nl.quarara.esp.servlet.SessionLifeCycleListener;

public interface Application {

    public String getDBManagerCLassName();
    public String getTextCodePath();
    public String getApplicationName();
    public String getApplicationLabel();
    public Module[] getModules();
    public ApplicationLifeCycleListener getApplicationLifeCycleListener();
    public SessionLifeCycleListener getSessionLifeCycleListener();
    public ESPEventListener getESPEventListener();

}
