package nl.quarara.esp.testapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import org.junit.Test;

/** Jobs 17, 21 and 22 on webtest.xml: query encoding, translation, request listeners. */
public class RequestIT {

    @Test
    public void queryParametersArriveDecoded() throws Exception {
        // Percent-encoded UTF-8, where %2B is a literal plus and %20 a space, must arrive as
        // "Jürgen + Grüße".
        String page = new WebApp("webtest").open("&name=J%C3%BCrgen%20%2B%20Gr%C3%BC%C3%9Fe");
        assertTrue(page, page.contains("Jürgen + Grüße"));
    }

    @Test
    public void labelsFollowTheBrowsersLanguage() throws Exception {
        String page = WebApp.text(new WebApp("webtest").get("controller?esp_cid=webtest", "Accept-Language", "en-GB"));
        // Texts the application lacks come from ESP's own texts.
        assertTrue(page, page.contains(">Good day<") && page.contains(">All logins are blocked<"));
        // de maps to nl: the application's Texts_nl, and ESP's own Texts where that has no text
        page = WebApp.text(new WebApp("webtest").get("controller?esp_cid=webtest", "Accept-Language", "de-DE"));
        assertTrue(page, page.contains(">Goedendag<") && page.contains(">All logins are blocked<"));
    }

    /**
     * The timeout ends the test if the session stays blocked after a failed request.
     */
    @Test(timeout = 20000)
    public void listenerSeesTheRequestsAndTheirFailure() throws Exception {
        WebApp browser = new WebApp("webtest");
        String page = browser.open("");
        assertTrue(page, page.contains(">Init<"));
        // A failing request answers 500.
        assertEquals(500, browser.get("controller?esp_cid=webtest&fail=true").statusCode());
        String reply = browser.click(page, "Again");
        // The listener's record of the earlier requests, including the failed one.
        assertTrue(reply, reply.contains(">Init exit init exception init<"));
        // a request failing at its end leaves the session free for the next one
        try {
            browser.click(page, "Again", "failexit", "true");
        } catch (IOException e) {
            // the reply breaks off
        }
        reply = browser.click(page, "Again");
        // The click after the broken-off reply is handled normally.
        assertTrue(reply, reply.contains("name=\"esp_saction\" value=\"again\""));
    }
}
