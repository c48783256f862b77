/*
 * Records each request event the ESP servlet reports in the HTTP session, and throws on demand.
 * The class is also its own factory, creating a new listener per call. It keeps no state in
 * fields: everything lives in the session attribute EVENTS, which WebAdapter reads back. The
 * parameter "fail" throws at the start of a request and "failexit" at its end, in both cases after
 * the event has been noted.
 */
package nl.quarara.esp.testapp.web;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import nl.quarara.esp.servlet.ESPEventListener;
import nl.quarara.esp.servlet.ESPEventListenerFactory;

/** Factory and listener: notes each request event in the session; a request with "fail" fails at its start, one with "failexit" at its end. */
public class WebEventListener implements ESPEventListenerFactory, ESPEventListener {

    /**
     * Package-private so WebAdapter in the same package can read the attribute.
     */
    static final String EVENTS = "web-events";

    public ESPEventListener createESPEventListener() {
        return new WebEventListener();
    }

    public void onInitRequest(HttpServletRequest request, HttpServletResponse response) {
        note(request, "init");
        if (request.getParameter("fail") != null) {
            throw new IllegalStateException("request refused");
        }
    }

    public void onExitRequest(HttpServletRequest request, HttpServletResponse response) {
        note(request, "exit");
        if (request.getParameter("failexit") != null) {
            throw new IllegalStateException("reply refused");
        }
    }

    public void onException(HttpServletRequest request, HttpServletResponse response) {
        note(request, "exception");
    }

    private static void note(HttpServletRequest request, String event) {
        // getSession() creates a session when the request has none, so the first event of a new
        // visitor is still noted.
        HttpSession session = request.getSession();
        Object events = session.getAttribute(EVENTS);
        // Appends with one space: after init and exit of one request and init of the next, the
        // attribute holds "init exit init".
        session.setAttribute(EVENTS, events == null ? event : events + " " + event);
    }
}
