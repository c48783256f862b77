/*
 * Checks the login flow of the test application: the start page, a right and a wrong password, a
 * user given in the X-Remote-User header, and the loginless site that opens without a login.
 */
package nl.quarara.esp.testapp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Jobs 1 and 2: the start serves the login page; the login leads to the main screen. */
public class LoginIT {

    private static final String MAIN_SCREEN = "Welcome to the ESP test application";

    @Test
    public void startServesTheLoginPage() throws Exception {
        String page = new WebApp().open("");
        assertTrue(page, page.contains("<html") && page.contains(">Login<") && !page.contains(MAIN_SCREEN));
    }

    @Test
    public void rightPasswordReachesTheMainScreen() throws Exception {
        String reply = new WebApp().login("jan", "secret");
        // A good login answers with an XML reply holding the main screen, not with a full HTML
        // page.
        assertTrue(reply, reply.startsWith("<?xml") && reply.contains(MAIN_SCREEN));
    }

    @Test
    public void wrongPasswordOrNoUserIsRefused() throws Exception {
        String reply = new WebApp().login("jan", "wrong");
        assertTrue(reply, reply.contains("Unknown user or wrong password"));
        // An empty user and password get the same message as a wrong password.
        reply = new WebApp().login("", "");
        assertTrue(reply, reply.contains("Unknown user or wrong password") && !reply.contains(MAIN_SCREEN));
    }

    @Test
    public void containerUserNeedsNoLoginForm() throws Exception {
        WebApp browser = new WebApp();
        // A known user in the header reaches the main screen without a login form, while the
        // unknown user nobody does not.
        String page = WebApp.text(browser.get("controller?esp_cid=Configuration", "X-Remote-User", "jan"));
        assertTrue(page, page.contains(MAIN_SCREEN));
        page = WebApp.text(new WebApp().get("controller?esp_cid=Configuration", "X-Remote-User", "nobody"));
        assertFalse(page, page.contains(MAIN_SCREEN));
    }

    @Test
    public void siteWithoutLoginOpensTheMainAdapter() throws Exception {
        // The argument picks which site of the test application the browser opens.
        String page = new WebApp("loginless").open("");
        assertTrue(page, page.contains(MAIN_SCREEN));
    }
}
