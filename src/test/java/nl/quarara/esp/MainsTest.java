/*
 * Runs the main methods of ODBTable, AbsoluteLayout and AjaxRenderer with standard output
 * captured, and checks each printout for a fragment it must contain. The run helper swaps
 * System.out for a UTF-8 buffer around one call and returns what was printed.
 */
package nl.quarara.esp;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import nl.quarara.esp.renderer.AjaxRenderer;
import nl.quarara.esp.uiobjects.AbsoluteLayout;
import nl.quarara.esp.uiobjects.ODBTable;

/** Job 40: the remaining mains run as written. */
public class MainsTest {

    private static String run(ThrowingMain main) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            main.run();
        } finally {
            // Restoring in finally means a main that throws does not leave later output going into
            // the buffer.
            System.setOut(out);
        }
        return printed.toString("UTF-8");
    }

    /**
     * Like Runnable, but allowed to throw checked exceptions, so a lambda can call a main that
     * declares them.
     */
    private interface ThrowingMain {
        void run() throws Exception;
    }

    @Test
    public void mainsRun() throws Exception {
        String filter = run(() -> ODBTable.main(new String[0]));
        assertTrue(filter, filter.contains("*test*") && filter.contains("89,77"));
        assertTrue(run(() -> AbsoluteLayout.main(new String[0])).contains("Created in"));
        assertTrue(run(() -> AjaxRenderer.main(new String[0])).contains("Duration"));
    }
}
