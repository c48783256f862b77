/*
 * Opens the Information process twice, then switches back to the first and closes the second
 * through the task bar. In the process manager it resumes the first and finishes it, and it checks
 * that the home process stays open. Replies are matched with regular expressions: frame reads the
 * id of the process shown, and rows counts table rows.
 */
package nl.quarara.esp.testapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 4: a second instance of a process, the task bar's switch and close, and the process manager. */
public class ProcessesIT {

    static String frame(String reply) {
        // The id comes from the activateMainWindow call in the reply, that is, the process the
        // reply brings forward.
        return WebApp.find(reply, "activateMainWindow\\(\"(\\d+)\"\\)");
    }

    static int rows(String reply) {
        // Splitting on the row marker gives one more piece than there are rows; a reply without
        // rows gives 0.
        return reply.split("esptag=\"table-row\"").length - 1;
    }

    @Test
    public void taskBarSwitchesAndClosesAndTheManagerResumesAndFinishes() throws Exception {
        WebApp browser = new WebApp();
        String main = browser.login("jan", "secret");
        String first = frame(browser.click(main, "Information"));
        String two = browser.click(main, "Information"), second = frame(two);
        assertNotEquals(first, second);
        // Task bar entries have the id t followed by the process id, so both processes must have
        // an entry.
        assertTrue(two, two.contains("id=\"t" + first + "\"") && two.contains("id=\"t" + second + "\""));

        String button = "id=\"t" + first + "\">.*?invokeAction\\('(\\d+)'";
        // The first invokeAction after the first process's entry is its switch button, and
        // pressing it brings that process forward.
        assertEquals(first, frame(browser.post("event", "action", "id", WebApp.find(two, button))));
        String closed = browser.post("event", "action", "id",
                WebApp.find(two, "id=\"t" + second + "\">.*?'Close','','(\\d+)'"));
        assertTrue(closed, closed.contains("removeProcess(" + second + ")") && !closed.contains("id=\"t" + second + "\""));
        assertEquals(first, frame(closed));

        String list = browser.click(main, "Processes");
        // After the close, the list holds one row, showing About this application.
        assertEquals(list, 1, rows(list));
        assertTrue(list, list.contains("About this application"));
        String resumed = browser.post("event", "action", "id", WebApp.find(list, "tblrow.*?invokeAction\\('(\\d+)'"));
        assertEquals(first, frame(resumed));
        list = browser.click(main, "Processes");
        // Ticks the row's checkbox and presses Finish in the same request.
        list = browser.click(list, "Finish", WebApp.find(list, "class=\"checkbox\" name=\"(\\d+)\""), "true");
        assertTrue(list, list.contains("removeProcess(" + first + ")") && !list.contains("id=\"t" + first + "\""));
        assertEquals(list, 0, rows(list));
        // The home process's close button does not remove it: the reply has no removeProcess for
        // it.
        String home = frame(main), kept = browser.post("event", "action", "id",
                WebApp.find(list, "id=\"t" + home + "\">.*?'Close','','(\\d+)'"));
        assertFalse(kept, kept.contains("removeProcess(" + home + ")"));
    }
}
