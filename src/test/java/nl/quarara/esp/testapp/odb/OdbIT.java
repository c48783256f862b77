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

    @Test
    public void explore() throws Exception {
        WebApp web = new WebApp("odb");
        String page = web.login("jan", "secret");
        page = web.click(page, "Show", WebApp.fieldId(page, "Context"), run);
        Files.writeString(Paths.get("/tmp/odb-page.html"), page);
        assertTrue(page.contains("k1"));
    }
}
