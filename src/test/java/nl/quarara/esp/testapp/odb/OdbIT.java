/*
 * Integration tests that log in as jan on the odb screen, enter a unique run value as the context,
 * and drive that screen's tables, filters and charts. Before each test, five settings rows are
 * created for the run: users A, B and C with sequence numbers 1 to 5. After each test, rows with
 * that context, or whose function ends in the run, are deleted, which also covers the rows the
 * tests write under function "t" + run. Browser appends every reply to seen, and its lookups take
 * the last match, so each click targets the newest rendering of a label. A new Browser starts a
 * new session, which is how the tests check what is kept per user.
 */
package nl.quarara.esp.testapp.odb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nl.quarara.esp.testapp.WebApp;
import nl.quarara.suite.db.UserSettingsTableDataBean;
import nl.quarara.suite.db.UserSettingsTableManager;
import nl.quarara.suite.db.UserSettingsTableManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Jobs 27 and 28 on the settings rows of one run (OdbAdapter): database tables with their filters, filter table,
 * totals, calculated and compared columns; charts of the total table.
 */
public class OdbIT {

    /**
     * nanoTime gives each test instance its own context, so no test sees another test's rows.
     */
    private final String run = "r" + System.nanoTime();
    private final UserSettingsTableManager manager = UserSettingsTableManagerFactory.getInstance();

    @Before
    public void rows() throws Exception {
        // The sequence numbers are 1 to 5, so the total is 15; the TF rows are 1, 3 and 5.
        String[][] rows = { { "A", "TF", "k1" }, { "A", "CT", "k2" }, { "B", "TF", "k3" }, { "B", "CC", "k4" }, { "C", "TF", "k5" } };
        for (int i = 0; i < rows.length; i++) {
            create(rows[i][0], run, "f", rows[i][1], rows[i][2], i + 1, null);
        }
    }

    @After
    public void cleanUp() throws Exception {
        // generalDelete takes an SQL where clause, and LIKE '%run' matches functions that end in
        // the run.
        manager.generalDelete("context = '" + run + "' OR function LIKE '%" + run + "'");
    }

    @Test
    public void databaseTablesPageFilterTotalAndCalculate() throws Exception {
        // a compared column, as an application stores it: the sequence numbers of the TF rows
        create("JAN", "testapp", "t" + run, "C2", "tf", 0, "column1=sequenceNumber|column2=type|operand=equals|value=TF");
        Browser b = new Browser();
        // Table 0 is the plain table with two rows per page; table 1 is the total table with its
        // total row 15.
        assertEquals(Arrays.asList("A TF k1 1", "A CT k2 2"), b.rows(b.seen, 0));
        assertEquals(Arrays.asList("A TF k1 1", "A CT k2 2", "B TF k3 3", "B CC k4 4", "C TF k5 5", "15"), b.rows(b.seen, 1));
        // The Next link is taken from the newest reply, and the second page shows k3 and k4.
        assertEquals(Arrays.asList("B TF k3 3", "B CC k4 4"), b.rows(b.post("event", "action", "id", b.last("invokeAction\\('(\\d+)'\\);\" title=\"Next")), 0));

        // The Filter action found here belongs to the plain table.
        b.post("event", "action", "id", WebApp.actionId(b.seen, "Filter")); // the plain table's filter
        // Filtering on user C leaves only k5.
        assertEquals(Arrays.asList("C TF k5 5"), b.rows(b.click("Apply", b.field("User", 0), "C"), 0));

        b.click("Filter");
        // sequenceNumber >= 2 drops k1, so the total is 2+3+4+5 = 14.
        String reply = b.click("Apply", b.field("SequenceNumber", 0), ">=", b.field("SequenceNumber", 1), "2");
        assertEquals(Arrays.asList("A CT k2 2", "B TF k3 3", "B CC k4 4", "C TF k5 5", "14"), b.rows(reply, 1));
        b.click("Change filter");
        b.click("Contain");
        // The conditions combine: types containing T are TF and CT, so CC (4) drops out, giving
        // 2+3+5 = 10.
        assertEquals(Arrays.asList("A CT k2 2", "B TF k3 3", "C TF k5 5", "10"), b.rows(b.click("Apply", b.field("Type", 0), "T"), 1));
        b.click("Change filter");
        b.click("Range");
        // The range k1 to k3 together with the earlier conditions leaves k2 and k3, so the total
        // is 2+3 = 5.
        reply = b.click("Apply", b.field("Key1", 0), "k1", b.field("Key1", 1), "k3");
        assertEquals(Arrays.asList("A CT k2 2", "B TF k3 3", "5"), b.rows(reply, 1));
        b.click("Change filter");
        b.click("Save as");
        b.click("Save", b.field("Save as", 0), "mine");
        b.click("Change filter");
        // Reset removes all conditions, which gives five rows plus the total row, 6 entries.
        assertEquals(6, b.rows(b.click("Reset"), 1).size());

        // the filter table: key1 on top and sorted, user from A to B, kept for the user
        b.post("event", "action", "id", b.last("'Top','[^']*','(\\d+)'"));
        // The third input after the Key1 label is key1's checkbox, as the check in the next
        // session shows.
        b.click("Store", b.field("User", 0), "A", b.field("User", 1), "B", b.field("Key1", 2), "true");

        b.click("Calculated columns");
        // Each entry holds a name, an operator, and optionally a second column and a fixed value,
        // which the loop posts only when present.
        String[][] columns = { { "plus", "+", "sequenceNumber" }, { "minus", "-", "fixed_value", "1" }, { "times", "*", "fixed_value", "2" },
                { "div", "/", "fixed_value", "2" }, { "pct", "%", "sequenceNumber" }, { "share", "%total" }, { "balance", "rolling_balance" } };
        for (String[] c : columns) {
            List<String> fields = new ArrayList<>(Arrays.asList(b.field("Operator", 0), c[1]));
            if (c.length > 2) fields.addAll(Arrays.asList(b.field("Column 2", 0), c[2]));
            if (c.length > 3) fields.addAll(Arrays.asList(b.field("Fixed value", 0), c[3]));
            b.click("Save as", fields.toArray(new String[0]));
            b.click("Save", b.field("Save as", 0), c[0]);
        }
        String totals = b.table(1);
        // The column order is posted under the total table's id plus "_tcseq", together with the
        // action on the key1 header.
        reply = b.post("event", "action", "id", b.last("espoid=\"" + totals + "\">.*?espColumn=\"key1\".*?invokeAction\\('(\\d+)'"),
                totals + "_tcseq", "key1;plus;minus;times;div;pct;share;balance;tf");
        // Row k2: plus 2+2 = 4, minus 2-1 = 1.0, times 4.0, div 1, share 2/15 = 13.33, rolling
        // balance 1+2 = 3, and tf 0 because its type is CT.
        assertEquals(Arrays.asList("k1 2 0.0 2.0 0.5 100.00 6.67 1 1", "k2 4 1.0 4.0 1 100.00 13.33 3 0", "k3 6 2.0 6.0 1.5 100.00 20.00 6 3",
                "k4 8 3.0 8.0 2 100.00 26.67 10 0", "k5 10 4.0 10.0 2.5 100.00 33.33 15 5", "30 14.0 30.0 7.5 100.00 100.00 15 9"), b.rows(reply, 1));

        // the next session of the user loads the saved filter, the filter table and the calculated columns
        b = new Browser();
        // The filter table is the last part of the page that carries a Key1 label.
        String filterTable = b.seen.substring(b.seen.lastIndexOf(">Key1<"));
        // The stored table shows key1 checked and user limited to A through B.
        assertTrue(filterTable, filterTable.matches("(?s)>Key1<.*?value=\"\".*?value=\"\".*?checked=\"true\".*?>User<.*?value=\"A\".*?value=\"B\".*"));
        b.click("Filter");
        // The saved filter "mine" brings back the result of the range filter.
        assertEquals(Arrays.asList("A CT k2 2", "B TF k3 3", "5"), b.rows(b.click("mine"), 1));
        // The calculated columns are listed in alphabetical order.
        assertTrue(b.click("Calculated columns").matches("(?s).*>balance&nbsp;.*>div&nbsp;.*>minus&nbsp;.*>pct&nbsp;.*>plus&nbsp;.*>share&nbsp;.*>times&nbsp;.*"));
    }

    @Test
    public void totalTableWithoutChosenColumnsTotalsAll() throws Exception {
        Browser b = new Browser();
        // table(n) counts tables over all of seen, so the table that Totals opens is number 3.
        assertEquals(Arrays.asList("A TF k1 1", "A CT k2 2", "B TF k3 3", "B CC k4 4", "C TF k5 5", "15"), b.rows(b.click("Totals"), 3));
    }

    @Test
    public void chartsGroupTheTableAndAreKeptPerUser() throws Exception {
        Browser b = new Browser();
        b.click("Chart");
        // Summing sequence numbers by user gives A 1+2 = 3, B 3+4 = 7 and C 5.
        assertEquals("<categories  ><category name='A' value='3'  /><category name='B' value='7'  /><category name='C' value='5'  /></categories>"
                + "<dataset seriesname='sequenceNumber'", b.data(b.click("Show", b.field("Series", 0), "sequenceNumber"), "<categories.*?(?= color)"));
        String yAxisId = b.field("Y axis", 0);
        // The Y axis is set by the action that follows its setParm call, with sequenceNumber
        // posted as its value.
        b.post("event", "action", "id", b.last("setParm\\('" + yAxisId + "',[^)]*\\);invokeAction\\('(\\d+)'"), yAxisId, "sequenceNumber");
        b.click("Basics");
        String reply = b.click("Show", b.field("Category", 0), "type", b.field("Type", 0), "pie", b.field("Caption", 0), "Sums");
        assertTrue(reply, reply.contains("fusioncharts/Pie2D.swf"));
        // Summing by type gives CC 4, CT 2 and TF 1+3+5 = 9.
        String sums = "caption='Sums'.*<set name='CC' value='4'.*<set name='CT' value='2'.*<set name='TF' value='9'";
        assertTrue(b.data(reply, sums) != null);
        b.click("Save as");
        b.click("Save", b.field("Save as", 0), "mychart");

        b = new Browser();
        b.click("Chart");
        reply = b.click("mychart");
        assertTrue(reply, reply.contains("fusioncharts/Pie2D.swf"));
        assertTrue(b.data(reply, sums) != null);
    }

    @Test
    public void chartOfACalculatedColumnByTextSubcategory() throws Exception {
        create("JAN", "testapp", "t" + run, "C2", "tf", 0, "column1=sequenceNumber|column2=type|operand=equals|value=TF");
        // tf2 is tf times the fixed value 2.0, so it builds on the compared column stored above.
        create("JAN", "testapp", "t" + run, "CC", "tf2", 0, "column1=tf|operand=*|column2=fixed_value|fixed_value=2.0");
        Browser b = new Browser();
        b.click("Chart");
        String yAxisId = b.field("Y axis", 0);
        b.post("event", "action", "id", b.last("setParm\\('" + yAxisId + "',[^)]*\\);invokeAction\\('(\\d+)'"), yAxisId, "tf2");
        String subcategoryId = b.field("Subcategory", 0);
        b.post("event", "onChange", "id", subcategoryId, subcategoryId, "type");
        String reply = b.click("Show", b.field("Category", 0), "user");
        // With type as the subcategory, the TF series per user is A 1×2 = 2.0, B 3×2 = 6.0 and C
        // 5×2 = 10.0.
        assertTrue(reply, b.data(reply, "<dataset seriesname='TF'[^>]*><set value='2.0'  /><set value='6.0'  /><set value='10.0'") != null);
    }

    private void create(String user, String context, String function, String type, String key1, int number, String value)
            throws Exception {
        UserSettingsTableDataBean bean = new UserSettingsTableDataBean();
        bean.setUser(user);
        bean.setContext(context);
        bean.setFunction(function);
        bean.setType(type);
        bean.setKey1(key1);
        bean.setSequenceNumber(number);
        bean.setValue(value);
        manager.create(bean);
    }

    /** A user's session on the screen of this run; seen holds all replies, the newest last. */
    private class Browser {
        final WebApp web = new WebApp("odb");
        String seen;

        Browser() throws Exception {
            String page = web.login("jan", "secret");
            seen = web.click(page, "Show", WebApp.fieldId(page, "Context"), run);
        }

        String post(String... nameValues) throws Exception {
            String reply = web.post(nameValues);
            seen += reply;
            return reply;
        }

        /** Clicks the newest action labelled label. */
        String click(String label, String... fieldValues) throws Exception {
            String[] all = new String[fieldValues.length + 4];
            // \Q and \E make the label literal, so "Save as" or "+" match as plain text; the label
            // must end at a tag or &nbsp;.
            System.arraycopy(new String[] { "event", "action", "id", last("invokeAction\\('(\\d+)'\\)[^>]*>(?:<[^>]*>)*\\Q" + label + "\\E(?:<|&nbsp;)") }, 0, all, 0, 4);
            System.arraycopy(fieldValues, 0, all, 4, fieldValues.length);
            return post(all);
        }

        /** The last match of the group in what was seen. */
        String last(String regex) {
            // DOTALL lets .*? cross line breaks. The loop keeps the last group found, and the
            // assertion fails when nothing matched.
            Matcher m = Pattern.compile(regex, Pattern.DOTALL).matcher(seen);
            String found = null;
            while (m.find()) found = m.group(1);
            assertTrue(regex, found != null);
            return found;
        }

        /** The n-th input after the newest label. */
        String field(String label, int n) {
            int at = seen.lastIndexOf(">" + label + "</label>");
            // When the label is not followed by </label>, the search falls back to ">label<".
            // Inputs are matched by their numeric name attribute.
            Matcher m = Pattern.compile("name=\"(\\d+)\"").matcher(seen).region(at >= 0 ? at : seen.lastIndexOf(">" + label + "<"), seen.length());
            for (int i = 0; i <= n; i++) assertTrue(label, m.find());
            return m.group(1);
        }

        /** The id of the n-th database table of the screen. */
        String table(int n) {
            Matcher m = Pattern.compile("tableDataContent\"\\s+espoid=\"(\\d+)\"").matcher(seen);
            // The results of find are not checked, so when there are fewer tables than n, the
            // group call throws IllegalStateException.
            for (int i = 0; i <= n; i++) m.find();
            return m.group(1);
        }

        /** The rows of the n-th table as the reply shows them, cells separated by a space. */
        List<String> rows(String reply, int n) {
            // This literal has two spaces before espoid, while table uses \s+. Tags and &nbsp;
            // become spaces, and runs of spaces collapse to one.
            String table = reply.substring(reply.indexOf("tableDataContent\"  espoid=\"" + table(n) + "\""));
            table = table.substring(0, table.indexOf("</table>"));
            List<String> rows = new ArrayList<>();
            for (Matcher m = Pattern.compile("<tr esptag=\"table-row\".*?</tr>", Pattern.DOTALL).matcher(table); m.find();) {
                rows.add(m.group().replaceAll("<[^>]*>|&nbsp;", " ").replaceAll("\\s+", " ").trim());
            }
            return rows;
        }

        /** The part of the chart data (served for the chart of the reply) that matches regex. */
        String data(String reply, String regex) throws Exception {
            // The chart data is fetched separately from the URL that the reply passes to
            // setDataURL.
            String data = WebApp.text(web.get(WebApp.find(reply, "setDataURL\\(\"([^\"]+)\"")));
            Matcher m = Pattern.compile(regex).matcher(data);
            assertTrue(data, m.find());
            return m.group();
        }
    }
}
