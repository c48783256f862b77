/*
 * Uses separate WebApp browsers as separate sessions. It checks three ways to end a session, that
 * the chosen skin is kept in the cookie and the settings, and that the admin's active user list
 * can finish sessions and block logins. User counts are read from the list heading, so the admin
 * refreshes the list around each change.
 */
package nl.quarara.esp.testapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** Jobs 6, 7 and 8: logoff, skins and the active users. Only these tests log in as ada. */
public class SessionIT {

    private static final String MAIN_SCREEN = "Welcome to the ESP test application";

    static int activeUsers(String list) {
        // The count is read from the heading Active users (n).
        return Integer.parseInt(WebApp.find(list, ">Active users \\((\\d+)\\)<"));
    }

    @Test
    public void logoffActionAdapterLogoffAndInvalidateEndTheSession() throws Exception {
        WebApp admin = new WebApp(), jan = new WebApp();
        String users = admin.click(admin.login("admin", "admin"), "Active users");
        String main = jan.login("jan", "secret");
        // Counted after jan's login, so the logoff must lower it by exactly one.
        int before = activeUsers(admin.click(users, "Refresh"));
        String reply = jan.click(main, "Logoff");
        // The Logoff action returns the login screen and removes the processes from the page.
        assertTrue(reply, reply.contains(">Login<") && reply.contains("removeProcess("));
        assertEquals(before - 1, activeUsers(admin.click(users, "Refresh")));

        jan.login("jan", "secret");
        assertTrue(jan.open("").contains(MAIN_SCREEN));
        // Ends the session through URL parameters that name the main adapter and its logoff
        // action.
        jan.get("controller?esp_cid=Configuration&esp_page=nl.quarara.esp.testapp.MainAdapter&esp_action=logoff");
        assertFalse(jan.open("").contains(MAIN_SCREEN));

        jan.login("jan", "secret");
        // A request with id=invalidate ends the session, so the next open shows the login page.
        jan.get("controller?id=invalidate");
        String page = jan.open("");
        assertTrue(page, page.contains(">Login<") && !page.contains(MAIN_SCREEN));
    }

    @Test
    public void chosenSkinIsKeptInTheCookieAndTheSettings() throws Exception {
        WebApp ada = new WebApp();
        String main = ada.login("ada", "lovelace"), reply = null;
        // Choosing default and then classic makes the final classic a change of its own, not a
        // value left over from an earlier run.
        for (String skin : new String[] { "default", "classic" }) {
            String window = ada.click(main, "Skin");
            assertTrue(window, window.contains("<option value=\"default\"") && window.contains("<option value=\"classic\""));
            // Picks the skin in the window's select field and presses OK.
            reply = ada.click(window, "OK", WebApp.find(window, "<select name=\"(\\d+)\""), skin);
        }
        assertTrue(reply, reply.contains("setSkin('classic'"));
        // A fresh browser has no cookie, so classic here comes from ada's stored settings.
        reply = new WebApp().login("ada", "lovelace");
        assertTrue(reply, reply.contains("setSkin('classic'"));
        ada.click(main, "Logoff");
        // After logoff, even a failed login in the same browser gets classic, which can only come
        // from the cookie.
        reply = ada.login("ada", "wrong");
        assertTrue(reply, reply.contains("setSkin('classic'"));
    }

    @Test
    public void activeUsersAreListedFinishedAndBlocked() throws Exception {
        WebApp ada = new WebApp(), admin = new WebApp();
        ada.login("ada", "lovelace");
        String users = admin.click(admin.login("admin", "admin"), "Active users");
        List<String> ticks = new ArrayList<>();
        // Finds the checkbox of each row that shows ada; the lookahead keeps a match inside one
        // row, and DOTALL lets it span lines.
        Matcher row = Pattern.compile("class=\"checkbox\" name=\"(\\d+)\"(?:(?!</tr>).)*>ada&nbsp;", Pattern.DOTALL).matcher(users);
        while (row.find()) {
            ticks.add(row.group(1));
            // Ticks are pairs of field name and value, as click takes them.
            ticks.add("true");
        }
        assertFalse(users, ticks.isEmpty());
        users = admin.click(users, "Finish", ticks.toArray(new String[0]));
        assertFalse(users, users.contains(">ada&nbsp;"));
        // Ada's finished session no longer shows the main screen.
        assertFalse(ada.open("").contains(MAIN_SCREEN));

        users = admin.click(users, "Block all logins");
        String refused = new WebApp().login("ada", "lovelace");
        // Logins are allowed again before the assertion, so a failing check cannot leave them
        // blocked for other tests.
        admin.click(users, "Allow logins again");
        assertTrue(refused, refused.contains("All logins are blocked") && !refused.contains(MAIN_SCREEN));
        assertTrue(new WebApp().login("ada", "lovelace").contains(MAIN_SCREEN));
    }
}
