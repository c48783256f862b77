package nl.quarara.esp.testapp;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Jobs 1 and 2: the start serves the login page; the login leads to the main screen. */
public class LoginIT {

    @Test
    public void startServesTheLoginPage() throws Exception {
        String page = new WebApp().open("");
        assertTrue(page, page.contains("<html") && page.contains(">Login<"));
    }

    @Test
    public void rightPasswordReachesTheMainScreen() throws Exception {
        String reply = new WebApp().login("jan", "secret");
        assertTrue(reply, reply.contains("Welcome to the ESP test application"));
    }
}
