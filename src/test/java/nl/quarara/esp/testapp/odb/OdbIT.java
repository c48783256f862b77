package nl.quarara.esp.testapp.odb;

import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;

import nl.quarara.esp.testapp.WebApp;
import nl.quarara.suite.db.UserSettingsTableDataBean;
import nl.quarara.suite.db.UserSettingsTableManager;
import nl.quarara.suite.db.UserSettingsTableManagerFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class OdbIT {

    private final String run = "r" + System.nanoTime();
    private final UserSettingsTableManager manager = UserSettingsTableManagerFactory.getInstance();

    @Before
    public void rows() throws Exception {
        String[][] rows = { { "A", "TF", "k1" }, { "A", "CT", "k2" }, { "B", "TF", "k3" }, { "B", "CC", "k4" }, { "C", "TF", "k5" } };
        for (int i = 0; i < rows.length; i++) {
            UserSettingsTableDataBean bean = new UserSettingsTableDataBean();
            bean.setUser(rows[i][0]);
            bean.setContext(run);
            bean.setFunction("f");
            bean.setType(rows[i][1]);
            bean.setKey1(rows[i][2]);
            bean.setKey2("x");
            bean.setKey3("y");
            bean.setSequenceNumber(i + 1);
            manager.create(bean);
        }
    }

    @After
    public void cleanUp() throws Exception {
        manager.generalDelete("context = '" + run + "' OR function LIKE '_" + run + "'");
    }

    private int step;

    private String save(String reply) throws Exception {
        Files.writeString(Paths.get("/tmp/odb-" + (++step) + ".xml"), reply);
        return reply;
    }

    /** The last match of regex's group 1 in the reply (the newest window comes last). */
    static String last(String reply, String regex) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile(regex, java.util.regex.Pattern.DOTALL).matcher(reply);
        String found = null;
        while (m.find()) found = m.group(1);
        if (found == null) throw new AssertionError("no " + regex + " in " + reply);
        return found;
    }

    /** The action labelled label. */
    static String action(String reply, String label) {
        return last(reply, "invokeAction\\('(\\d+)'\\)[^>]*>(?:<[^>]*>)*\\Q" + label + "\\E(?:<|&nbsp;)");
    }

    /** The n-th input after the (last) label. */
    static String field(String reply, String label, int n) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"(\\d+)\"").matcher(reply);
        int at = reply.lastIndexOf(">" + label + "</label>");
        m.region(at >= 0 ? at : reply.lastIndexOf(">" + label + "<"), reply.length());
        for (int i = 0; i < n; i++) m.find();
        return m.find() ? m.group(1) : null;
    }

    static String field(String reply, String label) {
        return field(reply, label, 0);
    }

    private String seen = "";

    private String click(WebApp web, String reply, String label, String... fieldValues) throws Exception {
        String[] all = new String[fieldValues.length + 4];
        all[0] = "event";
        all[1] = "action";
        all[2] = "id";
        all[3] = action(seen, label);
        System.arraycopy(fieldValues, 0, all, 4, fieldValues.length);
        String reply2 = save(web.post(all));
        seen += reply2;
        return seen;
    }

    @Test
    public void explore() throws Exception {
        UserSettingsTableDataBean bean = new UserSettingsTableDataBean();
        bean.setUser("JAN");
        bean.setContext("testapp");
        bean.setFunction("t" + run);
        bean.setType("C2");
        bean.setKey1("tf");
        bean.setValue("column1=sequenceNumber|column2=type|operand=equals|value=TF");
        manager.create(bean);
        WebApp web = new WebApp("odb");
        String page = web.login("jan", "secret");
        page = save(web.click(page, "Show", WebApp.fieldId(page, "Context"), run));
        seen = page;
        String r = click(web, page, "Chart");
        r = click(web, r, "Show", field(r, "Series"), "sequenceNumber");
        System.out.println("DATA " + WebApp.text(web.get(WebApp.find(r, "setDataURL\\(\"([^\"]+)\""))));
        r = click(web, r, "Calculated columns");
        String[][] calc = { { "minus", "-", "fixed_value", "1" }, { "div", "/", "fixed_value", "2" }, { "pct", "%", "sequenceNumber", "" }, { "share", "%total", "", "" } };
        for (String[] c : calc) {
            r = click(web, r, "Save as", field(r, "Operator"), c[1], field(r, "Column2"), c[2], field(r, "Fixed_value"), c[3]);
            r = click(web, r, "Save", field(r, "Save as"), c[0]);
        }
        String totals = last(page.substring(0, page.indexOf("title=\"Totals\"")), "tableDataContent\"\\s+espoid=\"(\\d+)\"");
        r = save(web.post("event", "action", "id", last(seen, "espoid=\"" + totals + "\">.*?espColumn=\"key1\".*?invokeAction\\('(\\d+)'"),
                totals + "_tcseq", "type;sequenceNumber;minus;div;pct;share;tf"));
        String y = field(r, "Y axis");
        r = save(web.post("event", "action", "id", last(r, "setParm\\('" + y + "',[^)]*\\);invokeAction\\('(\\d+)'"), y, "sequenceNumber"));
        seen += r;
        r = click(web, r, "Basics");
        r = click(web, r, "Show", field(seen, "Category"), "type", field(seen, "Caption"), "Sums");
        String url = WebApp.find(r, "setDataURL\\(\"([^\"]+)\"");
        System.out.println("DATA " + WebApp.text(web.get(url)));
        r = click(web, r, "Save as");
        r = click(web, r, "Save", field(r, "Save as"), "mychart");
        WebApp web2 = new WebApp("odb");
        page = web2.login("jan", "secret");
        page = save(web2.click(page, "Show", WebApp.fieldId(page, "Context"), run));
        seen = page;
        r = click(web2, r, "Chart");
        r = click(web2, r, "mychart");
        url = WebApp.find(r, "setDataURL\\(\"([^\"]+)\"");
        System.out.println("DATA " + WebApp.text(web2.get(url)));
    }
}
