/*
 * Checks three servlets of the test application. The auto image servlet draws a panel background
 * whose size and colour follow the request path. The framework unpacks its web resources at start
 * and finds applications through a jar manifest attribute. The service controller parses an OXML
 * object posted to it and rejects a broken body. The second test starts its own Jetty server on a
 * fresh temporary web root, so the unpacking is seen starting from nothing.
 */
package nl.quarara.esp.testapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.imageio.ImageIO;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import nl.quarara.esp.testapp.web.SuiteApplication;
import nl.quarara.oxml.OXML;
import nl.quarara.rest.RestWebServiceClient;
import nl.quarara.vegas.suite.Suite;
import nl.quarara.ws.Address;
import nl.quarara.ws.Customer;

/** Jobs 16, 18 and 23: auto images, the web resources unpacked at the start, the service controller. */
public class ServletsIT {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static BufferedImage image(HttpResponse<byte[]> response, String type) throws Exception {
        // The content type is checked before decoding, so a wrong format fails on the header and
        // not on the image.
        assertEquals(type, response.headers().firstValue("Content-Type").orElse(""));
        return ImageIO.read(new ByteArrayInputStream(response.body()));
    }

    @Test
    public void autoImageDrawsThePanelBackground() throws Exception {
        WebApp browser = new WebApp();
        // The file name carries the drawing parameters and the extension picks the format; the
        // same name is asked for as png and as gif.
        String panel = "autoimage/panelbackground/he60_wi200_rc12_shse6_c1ddeeff_c2889aab.";
        BufferedImage png = image(browser.get(panel + "png"), "image/png");
        assertEquals(200 + 2 + 6 + 1, png.getWidth()); // width, border, shadow
        assertEquals(60 + 2 + 6 + 1, png.getHeight());
        // The gif must have the same width as the png, 209 pixels.
        assertEquals(209, image(browser.get(panel + "gif"), "image/gif").getWidth());
        BufferedImage red = image(browser.get("autoimage/panelbackground/he10_wi10_c1f.png"), "image/png");
        // The mask drops the alpha byte, so only the colour is compared.
        assertEquals(0xf00000, red.getRGB(5, 5) & 0xffffff); // "f" is "f00"
    }

    @Test
    public void webResourcesAreUnpackedAndApplicationsJoinTheSuite() throws Exception {
        WebApp browser = new WebApp();
        // The shared test server has already unpacked its images into the web root.
        assertTrue(new File(WebApp.webRoot, "images/add.png").isFile());
        assertEquals(200, browser.get("ui/html/CSS/style.css").statusCode());

        // a web root with the framework's jar and an application's jar
        File root = folder.newFolder();
        File lib = new File(root, "WEB-INF/lib");
        lib.mkdirs();
        Files.copy(new File(WebApp.webRoot, "WEB-INF/web.xml").toPath(), new File(root, "WEB-INF/web.xml").toPath());
        // Only jars whose names start with esp are copied, so the new root holds the framework
        // plus the single application jar written below.
        for (File jar : new File(WebApp.webRoot, "WEB-INF/lib").listFiles((dir, name) -> name.startsWith("esp"))) {
            Files.copy(jar.toPath(), new File(lib, jar.getName()).toPath());
        }
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().putValue("Manifest-Version", "1.0");
        // This manifest attribute names the application class; the jar holds just that class file,
        // copied from the test class path.
        manifest.getMainAttributes().putValue("JDA_Application_Class", SuiteApplication.class.getName());
        String entry = SuiteApplication.class.getName().replace('.', '/') + ".class";
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(lib, "app.jar")), manifest);
                InputStream in = SuiteApplication.class.getResourceAsStream("/" + entry)) {
            jar.putNextEntry(new JarEntry(entry));
            in.transferTo(jar);
        }
        Server server = new Server();
        WebAppContext context = new WebAppContext(root.getPath(), "/");
        server.setHandler(context);
        server.start();
        try {
            assertTrue(new File(root, "ui/html/JavaScript/ibs_scripts.js").isFile());
            // Suite is loaded through the web application's class loader and called by reflection,
            // so the list is the one built inside that context and not a copy from the test's own
            // class path.
            Object[] applications = (Object[]) context.getClassLoader().loadClass(Suite.class.getName())
                    .getMethod("getInstalledApplications").invoke(null);
            // Exactly one application is found, the one named in app.jar.
            assertEquals(1, applications.length);
            assertEquals(SuiteApplication.class.getName(), applications[0].getClass().getName());
        } finally {
            // Stopping in finally frees the server even when a check fails.
            server.stop();
        }
    }

    @Test
    public void serviceControllerParsesAPostedObject() throws Exception {
        RestWebServiceClient client = new RestWebServiceClient(WebApp.start() + "services");
        ByteArrayOutputStream oxml = new ByteArrayOutputStream();
        // A customer with an empty address is written as OXML text and sent as the body.
        OXML.stream(new Customer("Jan", "Smit", new Address()), oxml);
        String customer = oxml.toString("UTF-8");
        // A complete object is accepted, and the reply body is empty.
        assertEquals("", client.getString("customer", RestWebServiceClient.POST, customer, false));
        try { // cut off before its end
            // Cutting at the last "</" drops the closing tag of the root element; the client
            // reports the server's 500 as an IOException whose message holds the status.
            client.getString("customer", RestWebServiceClient.POST, customer.substring(0, customer.lastIndexOf("</")), false);
            fail("a broken body is accepted");
        } catch (IOException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(" 500 "));
        }
    }
}
