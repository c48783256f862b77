package nl.quarara.esp.testapp.tables;

import static nl.quarara.esp.testapp.WebApp.actionId;
import static nl.quarara.esp.testapp.WebApp.fieldId;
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

    private static final String PRICE_WIDTH = "espColumn=\"price\"><div class=\"th\" resizable=\"true\" onmousemove=\"hover(this,event);\""
            + " onmousedown=\"mouseDownOnTableHeader(this,event);\" style=\"width:";

    @Test
    public void collectionTable() throws Exception {
        WebApp browser = new WebApp("tables");
        String page = browser.login("jan", "secret");
        String table = find(page, "<div class=\"tableBorder\" oid=\"(\\d+)\"");
        // the default settings first (a previous run may have left jan's own), then paging
        String reply = defaults(browser, page);
        reply = act(browser, find(reply, "id=\"NavNext\"[^>]*invokeAction\\('(\\d+)'"));
        assertEquals("elderberry 34 fig 25 grape 16 kiwi 37", cells(reply));
        reply = act(browser, find(reply, "class=\"NavPrev\"[^>]*invokeAction\\('(\\d+)'"));
        assertEquals("apple 10 banana 31 cherry 22 date 13", cells(reply));
        // a row selected stays selected when the table is sorted (both ways) and exported as CSV and PDF
        String sortByPrice = find(page, "espColumn=\"price\".*?invokeAction\\('(\\d+)'");
        reply = act(browser, sortByPrice, check(reply, "apple"), "true");
        assertEquals("apple 10 date 13 grape 16 mango 19", cells(reply));
        reply = act(browser, sortByPrice);
        assertEquals("kiwi 37 elderberry 34 banana 31 lemon 28", cells(reply));
        assertEquals("Name;Price;\n;;\nkiwi;37;\nelderberry;34;\nbanana;31;\nlemon;28;\nfig;25;\ncherry;22;\nmango;19;\n"
                + "grape;16;\ndate;13;\napple;10;\n", act(browser, actionId(page, "Csv")));
        byte[] pdf = browser.get("controller?esp_cid=tables&event=action&id=" + actionId(page, "Pdf")).body();
        String text = new PdfTextExtractor(new PdfReader(pdf)).getTextFromPage(1);
        assertTrue(text, text.contains("Name Price") && text.contains("kiwi 37") && text.contains("apple 10"));
        assertEquals("Selected: apple", message(act(browser, actionId(page, "Selected"))));
        act(browser, menu(page, "Select all"));
        assertEquals("Selected: kiwi elderberry banana lemon fig cherry mango grape date apple", message(act(browser, actionId(page, "Selected"))));
        act(browser, menu(page, "Select none"));
        assertEquals("Selected:", message(act(browser, actionId(page, "Selected"))));
        // search, position and find (the search field's input changes with the field chosen)
        String box = find(page, "<select name=\"(\\d+)\"");
        String change = find(page, "<select name=\"" + box + "\"[^>]*invokeAction\\('(\\d+)'");
        reply = act(browser, change, box, "name");
        reply = act(browser, actionId(page, "Search"), box, "name", input(reply), "an");
        assertEquals("banana 31 mango 19", cells(reply));
        reply = act(browser, change, box, "price");
        reply = act(browser, actionId(page, "Position"), box, "price", input(reply), "20");
        assertEquals("cherry 22 fig 25 lemon 28 banana 31", cells(reply));
        reply = act(browser, actionId(page, "Find name"));
        reply = act(browser, actionId(reply, "Find"), input(reply), "g");
        assertEquals("grape 16 kiwi 37 lemon 28 mango 19", cells(reply));
        // a row's context menu and its row action
        assertEquals("Weighed kiwi", message(act(browser, menu(page, "Weigh"), "espContextedObjectId", row(reply, "kiwi"))));
        assertEquals("Picked kiwi", message(act(browser, rowAction(reply, "kiwi"))));
        // the pick opened by its address, with no row clicked, shows jan's last pick, not another user's
        WebApp admin = new WebApp("tables");
        assertEquals("Picked apple", message(act(admin, rowAction(admin.login("admin", "admin"), "apple"))));
        assertEquals("Picked kiwi", message(browser.open("&esp_page=" + TablesAdapter.class.getName() + "&esp_action=pick")));
        // rows per page, widths and columns are kept in jan's settings, not in admin's
        rows(browser, page, "5");
        act(browser, menu(page, "Save the table settings"), table + "_c3", "200px");
        reply = act(browser, menu(page, "Columns"));
        act(browser, actionId(reply, "Ok"), check(reply, "name"), "false");
        act(browser, menu(page, "Save the table settings"));
        page = new WebApp("tables").login("admin", "admin");
        assertTrue(cells(page).endsWith("date 13") && page.contains(PRICE_WIDTH + "120px;"));
        browser = new WebApp("tables");
        page = browser.login("jan", "secret");
        assertEquals("10 31 22 13 34", cells(page));
        assertTrue(page.contains(PRICE_WIDTH + "200px;") && !page.contains("espColumn=\"name\""));
        defaults(browser, page); // shows the column again
    }

    @Test
    public void collectionTableGoesToANumber() throws Exception {
        WebApp browser = new WebApp("tables");
        String reply = act(browser, actionId(browser.login("jan", "secret"), "Go to price"));
        reply = act(browser, actionId(reply, "Position"), input(reply), "20");
        assertEquals("cherry 22 fig 25 lemon 28 banana 31", cells(reply));
    }

    /** Sets 3 and then 4 rows per page and restores the default table settings. */
    static String defaults(WebApp browser, String page) throws Exception {
        rows(browser, page, "3");
        rows(browser, page, "4");
        String reply = act(browser, menu(page, "Restore the default table settings"));
        reply = act(browser, actionId(reply, "Yes"));
        assertEquals("apple 10 banana 31 cherry 22 date 13", cells(reply));
        assertTrue(reply.contains(PRICE_WIDTH + "120px;"));
        return reply;
    }

    @Test
    public void tableTakenAtItsCornerAndAColumnWidthAfterAMove() throws Exception {
        WebApp browser = new WebApp("tables");
        String page = browser.login("admin", "admin");
        assertTrue(page, page.contains(" resizable=\"true\" onmousemove=\"hover(this,event);\" onmousedown=\"mouseDownOnTable(this,event);\""));
        String table = find(page, "<div class=\"tableBorder\" oid=\"(\\d+)\"");
        browser.post(table + "_tcseq", "price;name");
        browser.post(table + "_c2", "200px"); // the header cell shown second is now price's
        String reply = browser.post(table + "_tcseq", "price;name");
        assertTrue(reply, reply.contains(PRICE_WIDTH + "200px;"));
    }

    @Test
    public void maintenancePanel() throws Exception {
        WebApp browser = new WebApp("maintenance");
        String page = browser.login("jan", "secret");
        assertEquals("Fruits", header(page));
        // details of a fruit that may not be edited
        String reply = act(browser, rowAction(page, "banana"));
        assertEquals("Details of fruit", header(reply));
        assertTrue(reply, reply.contains("value=\"banana\" readonly=\"true\""));
        reply = browser.click(reply, "Cancel");
        // two fruits selected for deletion, one of them kept in the confirmation table
        reply = browser.click(page, "Delete", check(reply, "apple"), "true", check(reply, "cherry"), "true");
        assertEquals("Delete fruits? apple 10 cherry 22", header(reply) + " " + cells(reply));
        reply = browser.click(reply, "Delete", check(reply, "cherry"), "false");
        assertEquals("Fruits banana 31 cherry 22 date 13 elderberry 34", header(reply) + " " + cells(reply));
        // create, edit and delete a fruit
        reply = browser.click(page, "Add");
        assertEquals("New fruit", header(reply));
        reply = browser.click(reply, "New", fieldId(reply, "Name"), "nectarine", fieldId(reply, "Price"), "12");
        assertEquals("nectarine 12", cells(reply));
        reply = act(browser, rowAction(reply, "nectarine"));
        assertEquals("Edit fruit", header(reply));
        reply = browser.click(reply, "Save", fieldId(reply, "Price"), "14");
        assertEquals("nectarine 14", cells(reply));
        reply = act(browser, menu(page, "Delete"), "espContextedObjectId", row(reply, "nectarine"));
        assertEquals("mango 19", cells(reply));
    }

    @Test
    public void variableScreenAndPortal() throws Exception {
        WebApp browser = new WebApp("layout");
        String page = browser.login("jan", "secret");
        // edit mode, and the default layout back (a previous run leaves jan's own)
        String reply = act(browser, tool(page, "Edit"));
        assertTrue(reply.contains("absle-edit"));
        reply = act(browser, tool(reply, "Restore"));
        String screen = act(browser, actionId(reply, "Yes"));
        assertEquals("name 10,10 price 5,5", fields(screen));
        // a field moved on the screen and one dropped into the group are saved for jan, not for admin
        act(browser, tool(screen, "Edit"));
        assertEquals("name 100,20 price 5,5", fields(act(browser, tool(screen, "Save"), "$root$name", "left=100,top=20;")));
        reply = act(browser, tool(screen, "Edit"));
        String name = find(reply, "espoid=\"(\\d+)\" name=\"name\"");
        reply = browser.post("event", "draggedAndDropped", "id", name, "draggedObjectId", name, "sourceObjectId", layout(reply, "$root"),
                "targetObjectId", layout(reply, "$1"), "draggedObjectX", "150", "draggedObjectY", "90", "sourceX", "0", "sourceY", "0",
                "targetX", "20", "targetY", "60", "targetBorderLeft", "1", "targetBorderTop", "1");
        assertEquals("price 5,5 name 129,29", fields(reply));
        act(browser, tool(screen, "Save"));
        assertEquals("price 5,5 name 129,29", fields(new WebApp("layout").login("jan", "secret")));
        assertEquals("name 10,10 price 5,5", fields(new WebApp("layout").login("admin", "admin")));
        // portlets added, moved and removed; the portal's layout is saved for jan, not for admin
        reply = act(browser, menu(page, "Add or remove portlets"));
        act(browser, actionId(reply, "Ok"), check(reply, "apples"), "true", check(reply, "pears"), "false", check(reply, "plums"), "false");
        reply = act(browser, menu(page, "Add or remove portlets"));
        reply = act(browser, actionId(reply, "Ok"), check(reply, "pears"), "true");
        assertTrue(reply, portlets(reply).contains("pears 340,340,10,10") && portlets(reply).contains("apples")
                && reply.contains("Pears today"));
        browser.post(find(page, "<div class=\"portal\"[^>]* id=\"(\\d+)\"") + "_ppas_pears", "250,150,320,10");
        assertEquals("pears 250,150,320,10", portlets(act(browser, find(reply, "class=\"portlet\" name=\"apples\".*?invokeAction\\('(\\d+)'"))));
        assertEquals("pears 250,150,320,10", portlets(new WebApp("layout").login("jan", "secret")));
        assertEquals("apples 300,200,10,10", portlets(new WebApp("layout").login("admin", "admin")));
    }

    /** The id of the variable screen's tool bar button labelled label. */
    static String tool(String html, String label) {
        return find(html, "id=\"(\\d+)\" class=\"toolbarButton[^<]*<tr><td class=\"toolbarButton-left\"></td><td class=\"toolbarButton-right\">"
                + "<table[^>]*><tr><td><img[^>]*></td><td><center[^>]*>" + label + "<");
    }

    static String layout(String html, String name) {
        return find(html, "espoid=\"(\\d+)\" esptag=\"absolute-layout\"[^>]*name=\"" + Pattern.quote(name) + "\"");
    }

    /** The fields of the variable screen with their places, in the order rendered. */
    static String fields(String reply) {
        return all(reply, "name=\"(\\w+)\" style=\"position:absolute;left:(\\d+)px;top:(\\d+)px;", "%s %s,%s");
    }

    /** The portlets with their sizes and places. */
    static String portlets(String reply) {
        return all(reply, "width:(\\d+)px;height:(\\d+)px;left:(\\d+)px;top:(\\d+)px;\" name=\"(\\w+)\"", "%5$s %s,%s,%s,%s");
    }

    static String all(String reply, String regex, String format) {
        StringBuilder all = new StringBuilder();
        Matcher m = Pattern.compile(regex).matcher(reply);
        while (m.find()) {
            Object[] groups = new Object[m.groupCount()];
            for (int i = 0; i < groups.length; i++) {
                groups[i] = m.group(i + 1);
            }
            all.append(all.length() > 0 ? " " : "").append(String.format(format, groups));
        }
        return all.toString();
    }

    static String header(String reply) {
        return find(reply, "pageheader[^>]*>([^<]*)").trim();
    }

    /** The name of the first input in the reply. */
    static String input(String reply) {
        return find(reply, "<input[^>]* name=\"(\\d+)\"");
    }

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
        return all(reply, ">(\\w+)&nbsp;</div>", "%s");
    }

    /** The id of the row showing text. */
    static String row(String reply, String text) {
        return find(reply, "espoid=\"(\\d+)\"[^\\n]*\\n[^\\n]*\\n[^\\n]*>" + text + "&nbsp;");
    }

    /** The id of the row action of the row showing text. */
    static String rowAction(String reply, String text) {
        return find(reply, "invokeAction\\('(\\d+)'\\);\" >" + text + "&nbsp;");
    }

    /** The name of the selection check box of the row showing text. */
    static String check(String reply, String text) {
        return find(reply, "name=\"(\\d+)\"[^\\n]*setRowCheckBox[^\\n]*\\n[^\\n]*>" + text + "&nbsp;");
    }

    static String message(String reply) {
        return find(reply, "_message\">([^<]*)<");
    }
}
