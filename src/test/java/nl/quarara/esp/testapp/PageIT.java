/*
 * Checks the other page renderers, each on its own WebApp site. The site test reads the print link
 * from the first page, changes the screen with an Ajax click, then follows the link and expects
 * the print page to show the changed state. The classic test posts the form as a GET, and the XML
 * test reads the screen as XML.
 */
package nl.quarara.esp.testapp;

import static org.junit.Assert.assertTrue;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** Jobs 19 and 20: website mode (site.xml) and the other renderers (classic.xml, xmlscreen.xml). */
public class PageIT {

    @Test
    public void websiteBuildsItsPagesFromTheTemplates() throws Exception {
        WebApp browser = new WebApp("site");
        String page = browser.open("");
        assertTrue(page, page.contains("<title>Website main page</title>") && page.contains("name=\"espForm\"")
                && page.contains(">Good day<") && page.contains("<base href=\"http://127.0.0.1:"));
        // The print link is taken from the first page because the XML reply to the click carries
        // no such link.
        String print = WebApp.find(page, "href=\"(controller\\?esp_insert=print[^\"]*esp_cid=site)\"");

        String reply = browser.click(page, "Again");
        // The click returns an XML update of the screen, not a whole page with a title.
        assertTrue(reply, reply.startsWith("<?xml") && reply.contains("Shown again") && !reply.contains("<title>"));

        page = WebApp.text(browser.get(print));
        // the other page of the site shows the screen as it is now
        assertTrue(page, page.contains("<title>Website print page</title>") && page.contains(">Shown again<"));
    }

    @Test
    public void classicFormPostRunsTheAction() throws Exception {
        WebApp browser = new WebApp("classic");
        String page = browser.open("");
        assertTrue(page, page.contains("name=\"espForm\"") && page.contains("Good day"));
        // the browser submits the form's fields; espsbmt puts the action's id in esp_aid
        String again = WebApp.find(page, "espsbmt\\('(\\d+)'[^>]*><div[^>]*>Again<");
        // Rebuilds the form submit as a GET: the action id first, then the hidden fields.
        StringBuilder form = new StringBuilder("controller?esp_aid=" + again);
        // The lookahead skips esp_aid, which is already set to the action, so it cannot be sent
        // twice with another value.
        Matcher field = Pattern.compile("type=\"hidden\" name=\"(esp_(?!aid)\\w+)\" value=\"([^\"]*)\"").matcher(page);
        while (field.find()) {
            form.append('&').append(field.group(1)).append('=').append(field.group(2));
        }
        String reply = WebApp.text(browser.get(form.toString()));
        assertTrue(reply, reply.contains("name=\"espForm\"") && reply.contains("Shown again"));
    }

    @Test
    public void xmlRendererWritesTheScreenAsXml() throws Exception {
        String xml = new WebApp("xmlscreen").open("");
        // The XML renderer writes the translated label as a CDATA section inside its own element.
        assertTrue(xml, xml.contains("<header") && xml.contains("<esplangcode><![CDATA[Good day]]></esplangcode>"));
    }
}
