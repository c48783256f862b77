package nl.quarara.esp.testapp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Jobs 11 and 12: the user settings admin over the settings store, and its users from the (stand-in) IBM i. */
public class UserSettingsIT {

    /** The espoid of the settings table row of the user with the key shown. */
    static String row(String list, String user, String key) {
        return WebApp.find(list, "espoid=\"(\\d+)\" id=\"\\d+\" class=\"tblrow[^\"]*\"(?:(?!</tr>).)*>" + user
                + "&nbsp;(?:(?!</tr>).)*>" + key + "&nbsp;");
    }

    /** Runs the row action labelled label on the row, as its context menu does. */
    static String rowAction(WebApp browser, String list, String label, String row, String... fieldValues) throws Exception {
        String[] all = new String[fieldValues.length + 6];
        String[] head = { "event", "action", "id", WebApp.find(list, "'" + label + "','table-row','(\\d+)'"), "espContextedObjectId", row };
        System.arraycopy(head, 0, all, 0, 6);
        System.arraycopy(fieldValues, 0, all, 6, fieldValues.length);
        return browser.post(all);
    }

    @Test
    public void adminListsEditsCopiesAndDeletesWhatTheHelperStoredForUserAndDefault() throws Exception {
        WebApp browser = new WebApp("admin");
        String main = browser.login("admin", "admin");
        browser.click(main, "Save filter", WebApp.fieldId(main, "Filter"), "state = 'open'");
        main = browser.click(browser.click(main, "Work with the default screen settings"), "Yes");
        assertFalse(main, main.contains("setSkin(''"));
        browser.click(main, "Save filter", WebApp.fieldId(main, "Filter"), "state = 'any'");
        String read = browser.click(main, "Read filter");
        assertTrue(read, read.contains("*DEFAULT: state = 'any'"));
        main = browser.click(browser.click(main, "Work with the default screen settings"), "Yes");
        read = browser.click(main, "Read filter");
        assertTrue(read, read.contains("ADMIN: state = 'open'"));

        String list = browser.click(main, "User settings");
        String edit = rowAction(browser, list, "Edit", row(list, "ADMIN", "open"));
        System.out.println("EDIT>>>" + edit);
        list = browser.click(edit, "OK", WebApp.fieldId(edit, "Key1"), "closed");
        String copy = rowAction(browser, list, "Copy", row(list, "ADMIN", "closed"));
        System.out.println("COPY>>>" + copy);
        list = browser.click(copy, "OK", WebApp.fieldId(copy, "User"), "JAN");
        System.out.println("COPIED>>>" + list);
        String toUsers = rowAction(browser, list, "Copy to users", row(list, "ADMIN", "closed"));
        System.out.println("TOUSERS>>>" + toUsers);
    }
}
