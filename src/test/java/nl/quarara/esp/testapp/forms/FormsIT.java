/*
 * Drives the forms web app over HTTP with a fresh WebApp session per test, checking the HTML
 * replies for posted-value parsing and validation, reference lookups backed by user settings rows,
 * the HTML editor and the cron panel. Each test opens its screen through the menu, then pulls the
 * generated numeric ids of fields and actions out of that page with regular expressions and posts
 * events or clicks with them, so ids must come from a page rendered in the same session.
 */
package nl.quarara.esp.testapp.forms;

import static nl.quarara.esp.testapp.WebApp.fieldId;
import static nl.quarara.esp.testapp.WebApp.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import nl.quarara.esp.testapp.WebApp;
import nl.quarara.suite.db.UserSettingsTableDataBean;
import nl.quarara.suite.db.UserSettingsTableManager;
import nl.quarara.suite.db.UserSettingsTableManagerFactory;

import org.junit.Test;

/**
 * Jobs 24, 25, 34 and 35 (and job 3's action with posted field values): the input UI objects of forms.xml, whose
 * user speaks Dutch, driven over HTTP.
 */
public class FormsIT {

    /** The screen the menu item labelled screen opens, in a new session. */
    static String screen(WebApp app, String screen) throws Exception {
        // Opens the start page of the session and clicks the menu item labelled screen on it,
        // returning the reply HTML.
        return app.click(app.open(""), screen);
    }

    static String action(WebApp app, String id) throws Exception {
        // An action event with no field values; the reply is the page or window the action leads
        // to.
        return app.post("event", "action", "id", id);
    }

    /** The "..." button of the reference field labelled label. */
    static String lookup(String html, String label) {
        // The lazy .*? stops at the first refhandle after the label, so the captured digits belong
        // to that field's own button.
        return find(html, ">" + label + "</label>.*?refhandle.*?invokeAction\\('(\\d+)'");
    }

    @Test
    public void formParsesPostedValuesInTheUsersLocaleAndReportsInvalidOnes() throws Exception {
        WebApp app = new WebApp("forms");
        String form = screen(app, "Forms");
        // Stamp is expected as a plain text input rather than a browser date input.
        assertEquals("text", find(form, ">Stamp</label>.*?<input type=\"(\\w+)\""));
        String countId = fieldId(form, "Count");
        // The posted value travels with the onChange event, and the reply echoes what the server
        // received.
        String reply = app.post("event", "onChange", "id", countId, countId, "1234");
        assertTrue(reply, reply.contains("changed 1234"));

        // One save with four bad values (empty Name, letters, 31 February, hour 25) must report
        // all four errors together.
        reply = app.click(form, "Save", fieldId(form, "Name"), "", countId, "abc", fieldId(form, "Date"), "31-02-2026",
                fieldId(form, "Time"), "25:00");
        assertTrue(reply, reply.contains(">Name is mandatory<") && reply.contains(">\"Count\" is not a valid number<")
                && reply.contains(">\"Date\" is not a valid date<") && reply.contains(">Time is not a valid time<"));
        // A 21-digit count is rejected against the field's upper bound rather than accepted.
        reply = app.click(form, "Save", fieldId(form, "Name"), "Jan", countId, "123456789012345678901");
        assertTrue(reply, reply.contains(">\"Count\" must be at most 99999<"));

        // Values use Dutch formats: "1.234" has a thousands dot and parses to 1234, "1.234,5" to
        // 1234.5, "12,50" to 12.5, and dates are day-month-year.
        reply = app.click(form, "Save", fieldId(form, "Name"), "Jan", countId, "1.234", fieldId(form, "Amount"), "1.234,5",
                fieldId(form, "Price"), "12,50", fieldId(form, "Date"), "10-12-2026", fieldId(form, "Time"), "10:15",
                fieldId(form, "Stamp"), "10-12-2026 10:15:00", fieldId(form, "Text"), "hello", fieldId(form, "Check"), "true",
                "radio", "L", fieldId(form, "Combo"), "G", fieldId(form, "Yesno"), "true");
        assertTrue(reply, reply.contains(">Jan|1234|1234.5|12.5|2026-12-10|10:15:00|2026-12-10 10:15:00.0|hello|true|L|G|true&"));
        assertFalse(reply, reply.contains("error_message"));
    }

    @Test
    public void referenceFieldsLookUpAndSetTheirValues() throws Exception {
        UserSettingsTableManager settings = UserSettingsTableManagerFactory.getInstance();
        // Rows left in this context by an earlier run are removed first, so the lookup lists
        // exactly the two rows created below.
        settings.generalDelete("context = '" + ReferencesAdapter.CONTEXT + "'");
        for (int i = 1; i <= 2; i++) {
            UserSettingsTableDataBean row = new UserSettingsTableDataBean();
            row.setUser("u");
            row.setContext(ReferencesAdapter.CONTEXT);
            row.setFunction("f");
            row.setType("T");
            row.setKey1("k" + i);
            row.setKey2(i == 1 ? "one" : "two");
            row.setKey3("x");
            settings.create(row);
        }
        WebApp app = new WebApp("forms");
        String form = screen(app, "References");
        String reply = action(app, lookup(form, "Fruit"));
        // The search input is the one with an empty type after "Search Fruit"; "ch" must keep
        // cherry and drop apple.
        reply = app.click(reply, "Search", find(reply, "Search Fruit.*?<input type=\"\" name=\"(\\d+)\""), "ch");
        assertTrue(reply, reply.contains(">cherry&nbsp;<") && !reply.contains(">apple&nbsp;<"));
        action(app, find(reply, "invokeAction\\('(\\d+)'\\);\" >cherry&"));

        reply = action(app, lookup(form, "Day"));
        assertTrue(reply, reply.contains("title=\"Christmas Day\"") && reply.contains("title=\"Boxing Day\""));
        app.click(reply, "25");

        reply = action(app, lookup(form, "Colour"));
        // Picks the colour swatch styled CC0000.
        action(app, find(reply, "background-color:#CC0000;.*?invokeAction\\('(\\d+)'"));

        reply = action(app, lookup(form, "Setting"));
        assertTrue(reply, reply.contains(">one&nbsp;<"));
        // Both rows are listed; the second one, key k2, is picked.
        action(app, find(reply, "invokeAction\\('(\\d+)'\\);\" >two&"));

        reply = app.click(form, "Show");
        // Show joins the four picks with bars: the fruit, the 25th as an ISO date, the colour and
        // the setting's keys.
        assertTrue(reply, reply.contains(">C cherry|2026-12-25|CC0000|k2 two&") && !reply.contains("window-title"));
        settings.generalDelete("context = '" + ReferencesAdapter.CONTEXT + "'");
    }

    @Test
    public void htmlEditorTakesThePostedHtmlAndServesItsTemplates() throws Exception {
        WebApp app = new WebApp("forms");
        String form = screen(app, "Editors");
        // The reply must show the posted HTML escaped, followed by a bar.
        String reply = app.click(form, "Save", find(form, "tinyMCEHtmlEditor\" name=\"(\\d+)\""), "<p>Hi <i>you</i></p>");
        assertTrue(reply, reply.contains(">&lt;p&gt;Hi &lt;i&gt;you&lt;/i&gt;&lt;/p&gt; |"));
        // The template URL is read from the editor's src setting in the page and fetched in the
        // same session.
        assertEquals("<p>Hello <b>there</b></p>", WebApp.text(app.get(find(form, "src : \"(controller/data/[^\"]+)\""))));
    }

    @Test
    public void cronPanelShowsTheCronStringAndGivesItBackEdited() throws Exception {
        WebApp app = new WebApp("forms");
        String form = screen(app, "Editors");
        // (?s) lets .* span line breaks; by default Minutes shows Single with 15 selected.
        assertTrue(form, form.matches("(?s).*>Minutes<.*selected=\"true\" >Single<.*selected=\"true\" >15<.*"));
        String hours = find(form, ">Hours</label>.*?<select name=\"(\\d+)\"");
        app.post("event", "onChange", "id", hours, hours, "A");
        // Hours was switched to A just before, and the second select under Minutes is set to 45,
        // giving 0 45 * ? * 2-6 *.
        String reply = app.click(form, "Save", find(form, ">Minutes</label>.*?<select.*?<select name=\"(\\d+)\""), "45");
        assertTrue(reply, reply.contains("| 0 45 * ? * 2-6 *&"));
        // the day of the month, as its workday, in place of the day of the week
        String day = find(form, ">Day</label>.*?<select name=\"(\\d+)\"");
        reply = app.post("event", "onChange", "id", day, day, "DOM");
        // The select of the day-of-month panel is found in the onChange reply by its first option
        // S.
        String type = find(reply, "<select name=\"(\\d+)\"[^>]*>\\s*<option value=\"S\"");
        app.post("event", "onChange", "id", type, type, "W");
        reply = app.click(form, "Save");
        // With W chosen the day of the month holds W and the day of the week becomes ?.
        assertTrue(reply, reply.contains("| 0 45 * W * ? *&"));
    }
}
