package nl.quarara.esp.testapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;

import org.junit.Test;

/** Jobs 13, 14 and 15: a table's CSV downloaded, a file uploaded, a chart's data fetched raw (test adapter admin.AdminAdapter). */
public class TransferIT {

    @Test
    public void tableCsvArrivesAsAttachmentGzippedWhenAccepted() throws Exception {
        // Once with gzip accepted and once without: the CSV must be compressed only when gzip is
        // accepted.
        for (String encoding : new String[] { "gzip, deflate", "identity" }) {
            WebApp browser = new WebApp("admin");
            String main = browser.login("jan", "secret");
            // The action is called by a plain GET, so the raw response headers can be checked.
            HttpResponse<byte[]> csv = browser.get("controller?esp_cid=admin&event=action&id=" + WebApp.actionId(main, "Download")
                    + "&returntype=nothing", "Accept-Encoding", encoding);
            assertEquals("attachment;filename=\"fruit.csv\"", csv.headers().firstValue("Content-Disposition").orElse(null));
            boolean gzip = encoding.startsWith("gzip");
            assertEquals(gzip ? "gzip" : null, csv.headers().firstValue("Content-Encoding").orElse(null));
            byte[] body = gzip ? new GZIPInputStream(new ByteArrayInputStream(csv.body())).readAllBytes() : csv.body();
            String text = new String(body, StandardCharsets.UTF_8);
            // Fields are separated by semicolons.
            assertTrue(text, text.contains("apples;3;") && text.contains("pears;5;"));
        }
    }

    @Test
    public void uploadReachesTheFileFieldAndTooBigIsRefused() throws Exception {
        WebApp browser = new WebApp("admin");
        String form = browser.click(browser.login("jan", "secret"), "Upload a file");
        String send = WebApp.actionId(form, "Send");
        String reply = browser.upload(send, WebApp.fieldId(form, "File"), "hello.txt", "hello world".getBytes(StandardCharsets.UTF_8),
                WebApp.fieldId(form, "Note"), "greeting");
        assertTrue(reply, reply.contains("Greeting hello.txt: hello world"));
        // 3000 bytes must be refused as too big, while the 11 bytes above were accepted.
        reply = browser.upload(send, WebApp.fieldId(form, "File"), "big.txt", new byte[3000]);
        assertTrue(reply, reply.contains("The file is too big"));
    }

    @Test
    public void chartDataIsStreamedWithItsContentType() throws Exception {
        WebApp browser = new WebApp("admin");
        String main = browser.login("jan", "secret");
        // The chart's data URL is taken from the main page.
        HttpResponse<byte[]> data = browser.get(WebApp.find(main, "\"(controller/data/\\d+/ChartDataSet\\d+\\.xml[^\"]*)\""));
        // Compared in lower case without spaces, so "text/xml; charset=UTF-8" also passes.
        assertEquals("text/xml;charset=utf-8", data.headers().firstValue("Content-Type").orElse("").toLowerCase().replace(" ", ""));
        String xml = WebApp.text(data);
        assertTrue(xml, xml.startsWith("<?xml") && xml.contains("<set name='apples' value='3'") && xml.contains("<set name='pears' value='5'"));
    }
}
