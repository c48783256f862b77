package nl.quarara.esp.adapter;

import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.uiobjects.Action;
import nl.quarara.esp.uiobjects.Field;
import nl.quarara.esp.uiobjects.FloatBar;
import nl.quarara.esp.uiobjects.LoginPanel;

public abstract class AbstractLoginAdapter extends Adapter {

    private static final long serialVersionUID = 1L;

    private static final String MSG_NOLOGIN =  "msg-nologin";
    private static final String MSG_LOGIN_WELCOME =  "msg-login-welcome";
    private static final String TXT_LOGIN_HEADER = "login-header";
    private static final String TXT_LOGIN = "login";
    private static final String TXT_PASSWORD = "password";
    private static final String TXT_USERNAME = "username";

    private Field userField;
    private Field passwordField;

    private LoginPanel loginPanel;

    public AbstractLoginAdapter(DataObject _dataObject) {
        super(_dataObject);
    }

    /**
     * Takes the user from the remote user or the posted form; logs in directly when it checks out,
     * otherwise shows the login panel.
     */
    public DataObject main(DataObject dataObject) throws Exception {
        String user = null;
        String password = null;
        boolean formLogin = false;
        try {
            // first try the remote user
            user = getRemoteUser();
        } catch (Exception ex) {
            // do not handle the exception here
        }

        // next try a login from a login form calling this adapter
        if (dataObject.getString("user") != null && dataObject.getString("user").trim().length() > 0) {
            // A user posted from a form overrides the remote user and requires the password check
            // below.
            user = dataObject.getString("user");
            password = dataObject.getString("password");
            formLogin = true;
        }
        
        // fill input-fields with user and password
        if (user != null && user.trim().length() > 0) {
            // Filled before the check so the values are kept if the panel is shown.
            getUserField().setValue(user);
        }
        if (password != null && password.trim().length() > 0) {
            getPasswordField().setValue(password);
        }
        
        // A remote user needs only isValidUser; the password is checked only for a form login. An
        // exception from validateCustomFields here reaches the caller instead of the panel.
        if (user != null && isValidUser(user)
                && (!formLogin || isValidUserPasswordCombination(user, password))) {
            validateCustomFields();
            endLogin(user);
        }
        else {
            // present the login form
            dataObject.clearScreen();
            dataObject.addUIObject(getLoginPanel());
            
            // fill the user field if possible
            if (user != null && user.trim().length() > 0) {
                getUserField().setValue(user);
            }
        }

        return dataObject;
    }

    /**
     * Action target of the login button. loginPanel is set only by getLoginPanel, so this assumes
     * main has shown the panel first.
     */
    public DataObject login(DataObject dataObject) throws Exception
    {
        try {
            if (!isValidLogin()) {
                loginPanel.setMessage(MSG_NOLOGIN);
            }
            else {
                String message = null;
                try {
                    // perform any custom validation
                    validateCustomFields();
                }
                catch(Exception ex) {
                    message = ex.getMessage();
                }

                // A null or blank message counts as passing the custom validation.
                if (message != null && message.trim().length() > 0) {
                    loginPanel.setMessage(message);
                }
                else {
                    endLogin(userField.getValue());
                }
            }
        }
        catch(Exception ex) {
            // Any exception, including one from completeLogin, is shown on the panel and the data
            // object is returned as it came in.
            loginPanel.setMessage(ex.getMessage());
        }
        return dataObject;
    }

    private boolean isValidLogin() throws Exception {
        return isValidUser(userField.getValue())
                && isValidUserPasswordCombination(userField.getValue(), passwordField.getValue());
    }

    /**
     * completeLogin builds the first page before logonCompleted is called.
     */
    private void endLogin(String userId) throws Exception {
        // perform final login
        completeLogin(userId);
        logonCompleted();
    }

    private LoginPanel getLoginPanel() throws Exception {
        // Built once per adapter and then reused, so field values persist between posts.
        if (loginPanel == null) {
            loginPanel = new LoginPanel();
            loginPanel.setHeader(getHeaderCode());
            loginPanel.addField(getUserField());
            loginPanel.addField(getPasswordField());
            loginPanel.setMessage(MSG_LOGIN_WELCOME);

            // add a button to the loginpanel
            FloatBar buttonBar = new FloatBar();
            buttonBar.alignment(2);
            // Calls this adapter's login method; setDefault makes it the default action.
            Action action = new Action(TXT_LOGIN, this,"login");
            action.setDefault(true);
            buttonBar.addAction(action);
            loginPanel.addFloatBar(buttonBar);

            // Runs last so overrides see and can change the default fields, message and button.
            customize(loginPanel);
        }

        return loginPanel;
    }

    protected String getHeaderCode() {
        return TXT_LOGIN_HEADER;
    }

    /**
     * Customize the loginpanel.
     *
     * @param loginPanel
     *            the loginpanel to customize
     * @throws Exception
     *             for errors.
     */
    protected void customize(LoginPanel loginPanel) throws Exception {
        // default do nothing
    }

    /**
     * Validate if the user is valid. Valid can mean that the username exists.
     * It is possible that a separate password-check is done, but this method
     * returns <code>true</code> if the username is valid.
     *
     * @param username
     *            the username to validate.
     * @return <code>true</code> if the user is valid;
     *         <code>false</code> if the user is not valid.
     * @throws Exception
     *             for errors.
     */
    protected abstract boolean isValidUser(String username) throws Exception;

    /**
     * Validate if the combination username - password is valid.
     *
     * @param username
     *            the username
     * @param password
     *            the password
     * @return <code>true</code> if combination username - password is valid;
     *         <code>false</code> if combination username - password is not
     *         valid.
     * @throws Exception
     *             for errors.
     */
    protected abstract boolean isValidUserPasswordCombination(String username, String password)
            throws Exception;

    /**
     * Validate the values of custom fields. Throws an exception with a descriptive
     * message where possible so the message is presented to the user when needed.
     *
     * @throws Exception
     *             for any error including invalid input values.
     */
    protected void validateCustomFields() throws Exception {
        // default do nothing
    }

    /**
     * Complete the login. This method is invoked when the
     * <code>isValidLogin()</code> and <code>validateCustomFields()</code>
     * returns valid values. The implementation should create the initial page.
     *
     * @param username
     *            the username
     * @throws Exception
     *             for errors.
     */
    protected abstract void completeLogin(String username) throws Exception;

    /**
     * Gets the passwordField.
     *
     * @return Returns the passwordField.
     */
    protected Field getPasswordField() {
        if (passwordField == null) {
            // The id carries the runtime class name, so each subclass gets its own field id, e.g.
            // "com.example.MyLogin.password".
            passwordField = new Field(TXT_PASSWORD, "password",  getClass().getName() + "." + TXT_PASSWORD);
        }
        return passwordField;
    }

    /**
     * Gets the userField.
     *
     * @return Returns the userField.
     */
    protected Field getUserField() {
        if (userField == null) {
            userField = new Field(TXT_USERNAME, "text", getClass().getName() + "." + TXT_USERNAME);
        }
        return userField;
    }

}
