package nl.quarara.esp.testapp.tables;

import static nl.quarara.esp.testapp.WebApp.actionId;
import static nl.quarara.esp.testapp.WebApp.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.quarara.esp.testapp.WebApp;

import org.junit.Test;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

/** Jobs 26, 32 and 33: collection tables, the maintenance panel, variable screens and the portal. */
public class TablesIT {

    private static final String PRICE_WIDTH = "espColumn=\"price\"><div class=\"th\" style=\"width:";

    /** Posts a click on the action with the given id, with the field values given. */
    static String act(WebApp browser, String id, String... fieldValues) throws Exception {
        String[] all = new String[fieldValues.length + 4];
        all[0] = "event";
        all[1] = "action";
        all[2] = "id";
        all[3] = id;
        System.arraycopy(fieldValues, 0, all, 4, fieldValues.length);
        return browser.post(all);
    }

    /** Sets the rows per page through the table's context menu. */
    static String rows(WebApp browser, String page, String rows) throws Exception {
        String window = act(browser, menu(page, "Number of rows"));
        return act(browser, actionId(window, "Ok"), input(window), rows);
    }

    /** The id of the context menu item labelled label. */
    static String menu(String html, String label) {
        return find(html, "'" + label + "','[^']*','(\\d+)'");
    }

    /** The cell texts of the table rows in the reply. */
    static String cells(String reply) {
        StringBuilder cells = new StringBuilder();
        Matcher m = Pattern.compile(">(\\w+)&nbsp;</div>").matcher(reply);
        while (m.find()) {
            cells.append(cells.length() > 0 ? " " : "").append(m.group(1));
        }
        return cells.toString();
    }

    /** The name of the selection check box of the row showing text. */
    static String check(String reply, String text) {
        return find(reply, "name=\"(\\d+)\"[^\\n]*setRowCheckBox[^\\n]*\\n[^\\n]*>" + text + "&nbsp;");
    }

    static String message(String reply) {
        return find(reply, "_message\">([^<]*)<");
    }

    @Test
    public void collectionTable() throws Exception {
        WebApp browser = new WebApp("tables");
        String page = browser.login("jan", "secret");
        String table = find(page, "<div class=\"tableBorder\" oid=\"(\\d+)\"");
        // a previous run leaves its table settings: 3 rows per page and then 4, and the defaults back
        rows(browser, page, "3");
        rows(browser, page, "4");
        String reply = act(browser, menu(page, "Restore the default table settings"));
        reply = act(browser, actionId(reply, "Yes"));
        assertEquals("apple 10 banana 31 cherry 22 date 13", cells(reply));
        assertTrue(reply.contains(PRICE_WIDTH + "120px;"));
        reply = act(browser, find(reply, "id=\"NavNext\"[^>]*invokeAction\\('(\\d+)'"));
        assertEquals("elderberry 34 fig 25 grape 16 kiwi 37", cells(reply));
        reply = act(browser, find(reply, "class=\"NavPrev\"[^>]*invokeAction\\('(\\d+)'"));
        assertEquals("apple 10 banana 31 cherry 22 date 13", cells(reply));
        // select one row; it stays selected when the table is sorted (both ways)
        String apple = check(reply, "apple");
        String sortByPrice = find(page, "espColumn=\"price\".*?invokeAction\\('(\\d+)'");
        reply = act(browser, sortByPrice, apple, "true");
        assertEquals("apple 10 date 13 grape 16 mango 19", cells(reply));
        reply = act(browser, sortByPrice);
        assertEquals("kiwi 37 elderberry 34 banana 31 lemon 28", cells(reply));
        assertEquals("Selected: apple", message(act(browser, actionId(page, "Selected"))));
        act(browser, menu(page, "Select all"));
        assertEquals("Selected: kiwi elderberry banana lemon fig cherry mango grape date apple", message(act(browser, actionId(page, "Selected"))));
        act(browser, menu(page, "Select none"));
        assertEquals("Selected:", message(act(browser, actionId(page, "Selected"))));
        // search, position and find (the search field's input changes with the field chosen)
        String box = find(page, "<select name=\"(\\d+)\"");
        reply = act(browser, find(page, "<select name=\"" + box + "\"[^>]*invokeAction\\('(\\d+)'"), box, "name");
        reply = act(browser, actionId(page, "Search"), box, "name", input(reply), "an");
        assertEquals("banana 31 mango 19", cells(reply));
        reply = act(browser, find(page, "<select name=\"" + box + "\"[^>]*invokeAction\\('(\\d+)'"), box, "price");
        reply = act(browser, actionId(page, "Position"), box, "price", input(reply), "20");
        assertEquals("cherry 22 fig 25 lemon 28 banana 31", cells(reply));
        reply = act(browser, actionId(page, "Find name"));
        reply = act(browser, actionId(reply, "Find"), input(reply), "g");
        assertEquals("grape 16 kiwi 37 lemon 28 mango 19", cells(reply));
        // a row's context menu and its row action
        String kiwi = find(reply, "espoid=\"(\\d+)\"[^\\n]*\\n[^\\n]*\\n[^\\n]*>kiwi&nbsp;");
        assertEquals("Weighed kiwi", message(act(browser, menu(page, "Weigh"), "espContextedObjectId", kiwi)));
        assertEquals("Picked kiwi", message(act(browser, find(reply, "invokeAction\\('(\\d+)'\\);\" >kiwi&nbsp;"))));
        // the whole table as CSV and PDF
        assertEquals("Name;Price;\n;;\napple;10;\nbanana;31;\ncherry;22;\ndate;13;\nelderberry;34;\nfig;25;\ngrape;16;\nkiwi;37;\nlemon;28;\nmango;19;\n",
                act(browser, actionId(page, "Csv")));
        byte[] pdf = browser.get("controller?esp_cid=tables&event=action&id=" + actionId(page, "Pdf")).body();
        String text = new PdfTextExtractor(new PdfReader(pdf)).getTextFromPage(1);
        assertTrue(text, text.contains("Name Price") && text.contains("mango 19"));
        // rows per page, widths and columns are kept in jan's settings, not in admin's
        rows(browser, page, "5");
        act(browser, menu(page, "Save the table settings"), table + "_c3", "200px");
        reply = act(browser, menu(page, "Columns"));
        act(browser, actionId(reply, "Ok"), check(reply, "name"), "false");
        act(browser, menu(page, "Save the table settings"));
        page = new WebApp("tables").login("admin", "admin");
        assertTrue(cells(page).endsWith("date 13") && page.contains(PRICE_WIDTH + "120px;"));
        page = new WebApp("tables").login("jan", "secret");
        assertEquals("10 31 22 13 34", cells(page));
        assertTrue(page.contains(PRICE_WIDTH + "200px;") && !page.contains("espColumn=\"name\""));
    }

    /** The name of the first input in the reply. */
    static String input(String reply) {
        return find(reply, "<input[^>]* name=\"(\\d+)\"");
    }
}
