package nl.quarara.esp.testapp;

import java.io.InputStream;
import java.util.Properties;

import nl.quarara.esp.adapter.AS400UserReferenceField;
import nl.quarara.esp.adapter.AbstractLoginAdapter;
import nl.quarara.esp.dataobject.DataObject;
import nl.quarara.esp.servlet.ESPSessionContext;
import nl.quarara.jsql.DBData;
import nl.quarara.jsql.UserSettings;

import com.ibm.as400.access.AS400;

/**
 * The test application's login: users and passwords come from users.properties beside this class.
 */
public class LoginAdapter extends AbstractLoginAdapter {

    private static final long serialVersionUID = 1L;

    static final String USER_ATTRIBUTE = "testapp_user";

    /** The user whose settings stand behind every user's own; a user profile of the IBM i, so clean up keeps them. */
    static final String DEFAULT_USER = "ESPDEFAULT";

    static final String APPLICATION = "testapp";

    public LoginAdapter(DataObject dataObject) {
        super(dataObject);
    }

    private static Properties users() throws Exception {
        Properties users = new Properties();
        try (InputStream in = LoginAdapter.class.getResourceAsStream("users.properties")) {
            users.load(in);
        }
        return users;
    }

    protected boolean isValidUser(String username) throws Exception {
        return users().containsKey(username);
    }

    protected boolean isValidUserPasswordCombination(String username, String password) throws Exception {
        return password != null && password.equals(users().getProperty(username));
    }

    protected void completeLogin(String username) throws Exception {
        // settings are kept under the user's profile name on the IBM i, which is upper case
        username = username.toUpperCase();
        ESPSessionContext.setSessionAttribute(USER_ATTRIBUTE, username);
        ESPSessionContext.setSettingStore(
                new UserSettings(DBData.getDefaultDBData(APPLICATION), new String[] { username, DEFAULT_USER }, APPLICATION));
        // the connection to the IBM i (a stand-in) that AS400UserReferenceField lists the user profiles of
        ESPSessionContext.setSessionAttribute(AS400UserReferenceField.AS400, new AS400());
    }
}
