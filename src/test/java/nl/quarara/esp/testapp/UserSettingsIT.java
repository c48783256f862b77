package nl.quarara.esp.testapp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.quarara.suite.db.UserSettingsTableDataBean;
import nl.quarara.suite.db.UserSettingsTableManagerFactory;

import org.junit.Test;

/**
 * Jobs 11 and 12: the user settings admin (testapp.UserSettingsAdapter) over what UserSettingsHelper stored for the
 * user and, switched by the SettingsManagementAction, for the default user; its users come from the stand-in IBM i.
 */
public class UserSettingsIT {

    /** The espoid of the settings table row of the user with the key shown, or null. */
    static String row(String list, String user, String key) {
        // The tempered dots keep user and key within the same row. The user is quoted, but the key
        // is used as a regex.
        Matcher m = Pattern.compile("espoid=\"(\\d+)\" id=\"\\d+\" class=\"tblrow[^\"]*\"(?:(?!</tr>).)*>" + Pattern.quote(user)
                + "&nbsp;(?:(?!</tr>).)*>" + key + "&nbsp;", Pattern.DOTALL).matcher(list);
        return m.find() ? m.group(1) : null;
    }

    /** Runs the row action labelled label on the row of user and key, as its context menu does. */
    static String rowAction(WebApp browser, String list, String label, String user, String key) throws Exception {
        String row = row(list, user, key);
        assertNotNull(user + " " + key + " in:\n" + list, row);
        // espContextedObjectId tells the action which row it was invoked on.
        return browser.post("event", "action", "id", WebApp.find(list, "'" + label + "','table-row','(\\d+)'"),
                "espContextedObjectId", row);
    }

    static String checkBox(String list, String user, String key) {
        // The first checkbox after the row's espoid, matched reluctantly so that it is that row's
        // own.
        return WebApp.find(list, "espoid=\"" + row(list, user, key) + "\"(?:(?!</tr>).)*?type=\"checkbox\"[^>]*name=\"(\\d+)\"");
    }

    @Test
    public void adminListsEditsCopiesAndDeletesWhatTheHelperStoredForUserAndDefault() throws Exception {
        WebApp browser = new WebApp("admin");
        String main = browser.login("admin", "admin");
        // Stored for ADMIN itself.
        browser.click(main, "Save filter", WebApp.fieldId(main, "Filter"), "state = 'open'");
        // Switched to the default user; the switch must not set the skin to empty.
        main = browser.click(browser.click(main, "Work with the default screen settings"), "Yes");
        assertFalse(main, main.contains("setSkin(''"));
        // Stored for ESPDEFAULT, whose filter differs from ADMIN's.
        browser.click(main, "Save filter", WebApp.fieldId(main, "Filter"), "state = 'any'");
        String read = browser.click(main, "Read filter");
        assertTrue(read, read.contains("ESPDEFAULT: state = 'any'"));
        main = browser.click(browser.click(main, "Work with my own screen settings"), "Yes");
        read = browser.click(main, "Read filter");
        assertTrue(read, read.contains("ADMIN: state = 'open'"));

        String list = browser.click(main, "User settings");
        assertNotNull(list, row(list, "ESPDEFAULT", "open"));
        String edit = rowAction(browser, list, "Edit", "ADMIN", "open");
        list = browser.click(edit, "OK", WebApp.fieldId(edit, "Key1"), "closed");
        String copy = rowAction(browser, list, "Copy", "ESPDEFAULT", "open");
        // Copying ESPDEFAULT's "open" to ADMIN brings back the row that the edit turned into
        // "closed".
        list = browser.click(copy, "OK", WebApp.fieldId(copy, "User"), "ADMIN");
        assertNotNull(list, row(list, "ADMIN", "open"));
        String toUsers = rowAction(browser, list, "Copy to users", "ADMIN", "closed");
        String input = WebApp.find(toUsers, "gridCell.*?>User</label>.*?(<input[^>]*>)");
        // The user field has exactly one onBlur, shared by the upper-casing and the broadcast.
        assertTrue(input, input.contains("onBlur=\"upperOnly(this);broadcastEvent(") && input.indexOf("onBlur") == input.lastIndexOf("onBlur"));
        list = browser.click(toUsers, "OK", WebApp.find(toUsers, "gridCell.*?>User</label>.*?name=\"(\\d+)\""), "QSECOFR");
        assertNotNull(list, row(list, "QSECOFR", "closed"));
        // Deletes all of QSECOFR's settings after a confirmation.
        String confirmUser = rowAction(browser, list, "Delete user settings", "QSECOFR", "closed");
        assertTrue(confirmUser, confirmUser.contains("Delete all the settings of this user?"));
        list = browser.click(confirmUser, "Yes");
        assertNull(list, row(list, "QSECOFR", "closed"));
        String confirm = browser.click(list, "Delete", checkBox(list, "ADMIN", "open"), "true", checkBox(list, "ADMIN", "closed"), "true");
        // The confirmation still lists the rows that are to be deleted.
        assertTrue(confirm, confirm.contains(">Delete setting<") && row(confirm, "ADMIN", "closed") != null);
        list = browser.click(confirm, "OK");
        assertTrue(list, row(list, "ADMIN", "open") == null && row(list, "ADMIN", "closed") == null);
        // Clean up keeps ESPDEFAULT's settings.
        list = browser.click(list, "Clean up");
        assertNotNull(list, row(list, "ESPDEFAULT", "open"));
    }

    @Test
    public void userLookupListsTheSystemsUsersAndCleanupForgetsUnknownUsers() throws Exception {
        // A setting of a user the system does not know, which clean up must remove.
        UserSettingsTableDataBean bean = new UserSettingsTableDataBean();
        bean.setUser("GONE");
        bean.setUserType("U");
        bean.setContext("testapp");
        bean.setFunction("orders");
        bean.setType("TF");
        bean.setKey1("gone");
        UserSettingsTableManagerFactory.getInstance().create(bean);
        WebApp browser = new WebApp("admin");
        String list = browser.click(browser.login("admin", "admin"), "User settings");
        String edit = rowAction(browser, list, "Edit", "GONE", "gone");
        String user = WebApp.fieldId(edit, "User");
        String lookup = browser.post("event", "action", "id", WebApp.find(edit, "name=\"" + user + "\".*?refhandle.*?invokeAction\\('(\\d+)'"));
        assertTrue(lookup, lookup.contains(">Search User<") && lookup.contains(">ADMIN&nbsp;") && lookup.contains(">Jan Jansen&nbsp;")
                && lookup.contains(">QSECOFR&nbsp;") && lookup.contains(">Security officer&nbsp;"));
        // Typing a known user fills in its name.
        String typed = browser.post("event", "onChange", "id", user, user, "JAN");
        assertTrue(typed, typed.contains("value=\"Jan Jansen\""));
        typed = browser.post("event", "onChange", "id", user, user, "NOBODY");
        // NOBODY must come back marked invalid.
        WebApp.find(typed, "(value=\"NOBODY\"[^>]*class=\"invalid\")");
        list = browser.click(browser.click(edit, "Cancel"), "Clean up");
        assertNull(list, row(list, "GONE", "gone"));
    }
}
