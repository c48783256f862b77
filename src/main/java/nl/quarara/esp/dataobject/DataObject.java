package nl.quarara.esp.dataobject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.Cookie;

import nl.quarara.esp.adapter.ActiveProcesses;
import nl.quarara.esp.servlet.Configuration;
import nl.quarara.esp.uiobjects.Action;
import nl.quarara.esp.uiobjects.HelpContext;
import nl.quarara.esp.uiobjects.RedirectAction;
import nl.quarara.esp.uiobjects.Screen;
import nl.quarara.esp.uiobjects.UIObject;
import nl.quarara.util.socket.requestdispatcher.ExternalRequest;
import nl.quarara.vegas.input.Validator;

/**
 * <p/>
 * DataObject contains the information about a request within an HTTP-session.
 */

public interface DataObject
{
    //** Some class constants -
    public static final Action NOACTION = new Action() {
        private static final long serialVersionUID = 1L;

        public final boolean execute(DataObject object) throws Exception
        {
            // do nothing
            return true;
        }
    };

    public static final int VIEW_ACTION_SEND_HTTP_PAGE = 0;

    public static final int VIEW_ACTION_SEND_BINARY_OBJECT = 1;

    public static final int VIEW_ACTION_FORWARD_PRELOGIN_REQUEST = 2;

    static final String APPLICATION_IDENTIFIER = "APPL_Identif345678";


    public Locale getLocale();

    public void setLocale(Locale locale);

    public String getRemoteUser();

    public boolean isUserInRole(String role);

    /**
     * Add an attribute to this dataobject.
     *
     * @param name  parameter's identifier
     * @param value value of the object
     */
    public void setAttribute(String name, Object value);

    /**
     * Retrieve the parameter that was set with the specified name
     *
     * @param name parameter's identifier
     * @return parameter's value, or null if the parameter doesn't exist
     */
    public Object getAttribute(String name);

    /**
     * Removes the parameter that was set with the specified name
     *
     * @param name parameter's identifier
     */
    public void removeAttribute(String name);

    /**
     * Update the screen of this dataobject.
     */
    public void updateScreen() throws Exception;

    /**
     * Return the map of incoming formdata: element names are key, and element
     * values are value.
     *
     * @return map containing the incoming form elements.
     */
    public Map getParameterMap();

    /**
     * Return servlet's document root directory.
     *
     * @return complete path to servlet's document root directory;
     */
    public String getDocBase();

    //** UIObjects

    /**
     * Add uiobject to activiescreen.
     *
     * @param object object to add
     */
    public void addUIObject(UIObject object);

    /**
     * Add a list of UI Objects to the active screen.
     *
     * @param objects to add
     */
    public void addUIObject(ArrayList objects);

    /**
     * Add an array of UI Objects to the active screen.
     *
     * @param objects to add
     */
    public void addUIObject(UIObject[] objects);

    /**
     * Set uiobject in activescreen. If screen already contains uiobjects they
     * will be removed.
     *
     * @param object root of screen to set
     */
    public void setUIObject(UIObject object);

    public UIObject getRootUIObject(Locale locale);

    public Screen getScreen();

    public void replaceScreen(Screen newScreen);

    /**
     * Clear screen of uiobjects. (Remove all components)
     */
    public void clearScreen();

    /**
     * Set removeScreen flag so current screen will be removed.
     */
    public void removeScreen();

    /**
     * Reset removeScreen flag so current screen will be restored.
     */
    public void restoreScreen();

    /**
     * remove all user messages.
     */
    public void removeMessages();

    /**
     * Get screencomponent that executed current action.
     *
     * @return action-object of current uiobject
     */
    public Action getExecutedActionObject();

    /**
     * @return whether the screen has to be resent.
     */
    public boolean resendScreen();


    /**
     * @return ID of current screen.
     */
    public String getCurrentID();

    /**
     * @return ID of last screen.
     */
    public String getPostedID();


    /**
     * Return parameter as {@link String} object.
     *
     * @param fieldName Parameter's name
     * @return Parameter's value
     */
    public String getString(String fieldName);

    /**
     * Return parameter as {@link String} object, with default value for
     * non-existing parameter.
     *
     * @param fieldName    Parameter's name
     * @param defaultValue Default value for non-existing parameter
     * @return Parameter's value
     */
    public String getString(String fieldName, String defaultValue);

    /**
     * Return parameter as {@link String} object, and validate it's contents.
     *
     * @param fieldName Parameter's name
     * @param validator Validator class to validate the parameters content
     * @return String object containing parameter
     * @throws Exception if field is invalid
     */
    public String getString(String fieldName, Validator[] validator) throws Exception;

    /**
     * Return parameter as {@link String} object, and validate it's contents,
     * with default value for non-existing parameter.
     *
     * @param fieldName    Parameter's name
     * @param validator    Validator class to validate the parameters content
     * @param defaultValue Default value for non-existing parameter
     * @return String object containing parameter, or default value
     * @throws Exception if field is invalid
     */
    public String getString(String fieldName, String defaultValue, Validator[] validator) throws Exception;

    /**
     * Return parameter as {@link java.util.Date} object.
     *
     * @param fieldName Parameter's name
     * @return Parameter's value, or null if it doesn't exist
     */
    public Date getDate(String fieldName);


    //** ViewAction

    /**
     * Look at {@link nl.quarara.esp.dataobject.DataObject} for more information
     * about the VIEW_ACTION_* contstants.
     *
     * @param viewAction sets the way the processing ofa request-cycle will proceed.
     */
    public void setViewAction(int viewAction);

    /**
     * @return the viewAction for this dataobject.
     */
    public int getViewAction();

    /**
     * @param name  key of the attribut
     * @param value obejct that has to be stored in the session
     */
    public void setSessionAttribute(String name, Object value);

    /**
     * Remove an object from the session by it's name
     *
     * @param name object's name
     */
    public void removeSessionAttribute(String name);

    /**
     * returns the object connected to the name in this session
     *
     * @param name name of the required object
     * @return object that was attached to this session at the reuquested name
     */
    public Object getSessionAttribute(String name);

    //** DataObject methods -
    public void fillStream() throws IOException;

    public Configuration getCurrentConfig();

    public void setCurrentConfig(Configuration _config);

    public boolean enterKeyPressed();

    /**
     * Factory method. This method returns a new instance of the object.
     */
    public DataObject newInstance();

    public ActiveProcesses getActiveProcesses();

    public void setActiveProcesses(ActiveProcesses _activeProcesses);

    public void setCurrentProcessId(int _currentProcessId);

    public Cookie getCookieFromClient(String name);

    public void setCookieInClient(Cookie cookie);

    public byte[] getMultiPartFormFile(String name);

    public String[] getMultiPartedFormFilenames();

    void setParameterMap(Map parameterMap);

    public void setApplicationIdentifyingString(String applicationIdentifyingString);

    public String getApplicationIdentifyingString();

    /**
     * Check if has received new externalrequest through active socket.
     */
    public boolean hasExternalRequest();

    public ExternalRequest getExternalRequest() throws Exception;

    public void removeExternalRequest() throws Exception;

    public HelpContext getHelpContext();

    public void setHelpContext(HelpContext _helpContext);

    /**
     * Return parameter esp_dialogAnswer as String.
     *
     * @return answer on a dialogscreen.
     */
    public String getDialogAnswer();

    /**
     * Get redirectAction and clear it, so it is only used one time.
     *
     * @return RedirectAction
     */
    public RedirectAction consumeRedirectAction();

    /**
     * translate the key into the given locale.
     */
    public String translate(String key, Locale locale);

    /**
     * translate the key into the given locale.
     */
    public String translate(String key, Object argument, boolean ignoreMissingKeyException, Locale locale);

    /**
     * translate the key into the given locale.
     */
    public String translate(String key, Object argument, Locale locale);

    /**
     * translate the key into the given locale.
     */
    public String translate(String key, Object[] arguments, boolean ignoreMissingKeyException, Locale locale);

    /**
     * translate the key into the given locale.
     */
    public String translate(String key, Object[] arguments, Locale locale);


    // *** Session En Application

    /**
     * Get a string that is unique for the session.
     */
    public String getSessionUniqueString();

    /**
     * kill all processes that belong to this session.
     */
    public void killAllProcesses() throws Exception;

    public Configuration getConfiguration();

    /**
     * Change to another skin.
     *
     * @param newSkinName The name of the new skin
     */
    public void changeSkin(String newSkinName) throws Exception;

}
