/*
 * Checks two admin screens through a WebApp browser. The information screen must show the
 * application, system and user rows. The update action must unpack an uploaded zip under the web
 * root and add one backup archive. The zip is built in memory around a file name made unique with
 * nanoTime, so an earlier run's copy cannot satisfy the check.
 */
package nl.quarara.esp.testapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

/** Jobs 9 and 10: the information screen and the update of the application from an uploaded zip. */
public class AdminIT {

    @Test
    public void infoShowsApplicationSystemAndUser() throws Exception {
        WebApp browser = new WebApp();
        String info = browser.click(browser.login("jan", "secret"), "Information");
        // Each needle includes the markup around the cell text, and values end in &nbsp;, so the
        // whole cell is matched rather than a substring of other text.
        for (String shown : new String[] { ">Application<", ">ESP test application&nbsp;<", ">System<", ">Java version<",
                ">" + System.getProperty("java.version") + "&nbsp;<", ">User<", ">JAN&nbsp;<", ">Locale<" }) {
            assertTrue(shown + " in:\n" + info, info.contains(shown));
        }
        // The version date must differ from the text that Date(0) and Time(0) print, so a real
        // date has been filled in.
        assertNotEquals(info, new java.sql.Date(0) + " " + new java.sql.Time(0),
                WebApp.find(info, ">Version date<.*?<div >([^&]*)&nbsp;"));
    }

    @Test
    public void updateBacksUpAndUnpacksTheZipIntoTheWebRoot() throws Exception {
        String name = "update-" + System.nanoTime() + ".txt";
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("updated/" + name));
            out.write("new version".getBytes(StandardCharsets.UTF_8));
        }
        WebApp browser = new WebApp();
        String form = browser.click(browser.login("admin", "admin"), "Update");
        File backups = new File(WebApp.webRoot, "applicaton_version_backups");
        // Backups from earlier runs stay in the folder, so the count is taken before the upload
        // and must grow by exactly one.
        int before = backups.exists() ? backups.list().length : 0;
        // The file goes to the Ok action's id, under the field name read from the form's file
        // input.
        browser.upload(WebApp.actionId(form, "Ok"), WebApp.find(form, "type=\"file\"[^>]*name=\"(\\d+)\""),
                "update.zip", zip.toByteArray());
        assertArrayEquals("new version".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(new File(WebApp.webRoot, "updated/" + name).toPath()));
        File[] zips = backups.listFiles();
        assertEquals(before + 1, zips.length);
        // Every backup in the folder, earlier ones included, must be a zip that holds
        // WEB-INF/web.xml.
        for (File backup : zips) {
            try (ZipFile content = new ZipFile(backup)) {
                assertNotNull(backup.getName(), content.getEntry("WEB-INF/web.xml"));
            }
        }
    }
}
