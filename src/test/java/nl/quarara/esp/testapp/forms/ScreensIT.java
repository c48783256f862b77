/*
 * Integration tests for trees, tabs, bars, panels, windows and dialogs, each run in a new forms
 * session opened with FormsIT's helpers. node reads a tree node's id from the HTML by its label,
 * and drop posts a draggedAndDropped event with fixed coordinates. Node ids read from the first
 * tree page are reused after nodes are opened or moved, so these ids must stay stable within a
 * session. The window tests find close buttons and dialogs by their attributes in each reply.
 */
package nl.quarara.esp.testapp.forms;

import static nl.quarara.esp.testapp.WebApp.find;
import static nl.quarara.esp.testapp.forms.FormsIT.action;
import static nl.quarara.esp.testapp.forms.FormsIT.screen;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import nl.quarara.esp.testapp.WebApp;

import org.junit.Test;

/**
 * Jobs 29, 30 and 31 (and job 3's messages and tabs): trees, tabs, menus, bars, panels, windows and dialogs of
 * forms.xml, driven over HTTP.
 */
public class ScreensIT {

    /**
     * Captures the id of the li whose treenode attribute equals label; this works only if the node
     * is present in the given HTML, for example after its parent is opened.
     */
    static String node(String html, String label) {
        return find(html, "<li id=\"(\\d+)\"[^>]*treenode=\"" + label + "\"");
    }

    @Test
    public void treeNodesOpenCloseGetSelectedAndTakeADroppedNode() throws Exception {
        WebApp app = new WebApp("forms");
        String tree = screen(app, "Tree");
        // The children of fruit are not in the page until fruit is opened.
        assertFalse(tree, tree.contains("treenode=\"pear\""));
        String reply = app.post(node(tree, "fruit"), "open");
        assertTrue(reply, reply.contains("treenode=\"pear\""));
        String pear = node(reply, "pear");
        reply = app.post(pear, "select");
        assertTrue(reply, reply.contains("class=\"treeNode treeNodeSelected\">pear<"));
        // Pear is both the event source and the dragged object, and vegetables is the target. Only
        // pear has a drop listener, so the label reads "Pear drop on vegetables".
        reply = app.post("event", "draggedAndDropped", "id", pear, "draggedObjectId", pear, "sourceObjectId",
                node(tree, "fruit"), "targetObjectId", node(tree, "vegetables"), "draggedObjectX", "5", "draggedObjectY", "5",
                "sourceX", "0", "sourceY", "0", "targetX", "0", "targetY", "40");
        assertTrue(reply, reply.contains(">Pear drop on vegetables<"));
        reply = app.post(node(tree, "vegetables"), "open");
        // After the drop, pear is listed under vegetables.
        assertTrue(reply, reply.matches("(?s).*treenode=\"vegetables\".*treenode=\"pear\".*"));
        // Closing vegetables removes its children, pear included, from the reply.
        reply = app.post(node(tree, "vegetables"), "close");
        assertFalse(reply, reply.contains("treenode=\"pear\""));
    }

    /** Drags the node dragged from source (its parent node or the tree) onto target, as the engine posts it. */
    static String drop(WebApp app, String dragged, String source, String target) throws Exception {
        return app.post("event", "draggedAndDropped", "id", dragged, "draggedObjectId", dragged, "sourceObjectId", source,
                "targetObjectId", target, "draggedObjectX", "5", "draggedObjectY", "5", "sourceX", "0", "sourceY", "0",
                "targetX", "0", "targetY", "40");
    }

    @Test
    public void treeNodesMovedAgainAndTopLevelNodesStayInTheTree() throws Exception {
        WebApp app = new WebApp("forms");
        String tree = screen(app, "Tree");
        String reply = app.post(node(tree, "fruit"), "open");
        // Apple moves under vegetables, and then pear is dropped onto apple.
        drop(app, node(reply, "apple"), node(tree, "fruit"), node(tree, "vegetables"));
        drop(app, node(reply, "pear"), node(tree, "fruit"), node(reply, "apple"));
        reply = app.post(node(tree, "vegetables"), "open");
        // Leek moves from vegetables to fruit, so it is listed before fruit and vegetables.
        reply = drop(app, node(reply, "leek"), node(tree, "vegetables"), node(tree, "fruit"));
        assertTrue(reply, reply.matches("(?s).*treenode=\"leek\".*treenode=\"fruit\".*treenode=\"vegetables\".*"));
        // A top-level node's source is the tree's ul element, not a parent node.
        drop(app, node(tree, "fruit"), find(tree, "<ul id=\"(\\d+)\""), node(tree, "vegetables"));
        reply = app.post(node(tree, "vegetables"), "open");
        // Fruit, though dropped onto vegetables, is still listed as a node, after the vegetables
        // subtree that holds pear and apple.
        assertTrue(reply, reply.matches("(?s).*treenode=\"leek\".*\"vegetables\".*\"pear\".*\"apple\".*treenode=\"fruit\".*"));
    }

    @Test
    public void tabsMenusBarsPanelsAndTogglesAnswer() throws Exception {
        WebApp app = new WebApp("forms");
        String menu = app.open("");
        assertTrue(menu, menu.contains("class=\"menuBarItem\"") && menu.contains("Screens</span>"));
        String page = app.click(menu, "Layout");
        // At first only the first tab's content is rendered.
        assertTrue(page, page.contains(">First<") && page.contains(">One</label>") && !page.contains(">Two</label>"));
        String reply = app.click(page, "Second");
        assertTrue(reply, reply.contains("activeTab-right\" style=\"padding-right:11px;\">Second<") && reply.contains(">Two</label>"));
        app.click(page, "First");
        // Check validates, so the empty mandatory field Two reports an error and its tab is shown.
        reply = app.click(page, "Check");
        assertTrue(reply, reply.contains(">Two is mandatory<") && reply.contains(">Two</label>"));
        // Each bar's button calls press, which writes "Pressed" followed by the button's label.
        for (String button : new String[] { "Tool", "Button", "Float" }) {
            assertTrue(button, app.click(page, button).contains(">Pressed " + button + "<"));
        }
        // The hideable panel's id comes from its toggle script. Posting "opened" under that id
        // slides the panel in and swaps its icon to minus.png.
        reply = app.post(find(page, "toggleHideablePanel\\('(\\d+)'"), "opened");
        assertTrue(reply, reply.contains("right:0;") && reply.contains("minus.png"));
        // The toggle panel's id has the form digits_digits, and the panel starts hidden; posting
        // its id plus "_visible" as true shows it.
        String toggle = find(page, "class=\"togglepanel\" id=\"(\\d+_\\d+)\" style=\"display:none;\"");
        reply = app.post(toggle + "_visible", "true");
        assertTrue(reply, reply.contains("class=\"togglepanel\" id=\"" + toggle + "\" >"));
        app.click(page, "Work");
        // Reopening the start page in the same session must still show Work as the active toggle.
        assertTrue(find(app.open(""), "class=\"activeMainBarToggleButton\"(.*?)</table>").contains(">Work<"));
    }

    @Test
    public void windowsDialogsAndMessagesOpenAnswerAndClose() throws Exception {
        WebApp app = new WebApp("forms");
        String page = screen(app, "Windows");
        String reply = app.click(page, "Window");
        // The window's id is captured without its "o" prefix, and its position is posted as
        // offsetTop and offsetLeft under "o" plus that id.
        String window = find(reply, "<span id=\"o(\\d+)\">\\s*<div dragable");
        assertTrue(reply, reply.contains("window-title\">Note<") && reply.contains(">Window text<"));
        reply = app.post("o" + window + ".offsetTop", "120", "o" + window + ".offsetLeft", "40");
        assertTrue(reply, reply.contains("top:120px;left:40px;"));
        // The close button is found by its title attribute.
        reply = action(app, find(reply, "invokeAction\\('(\\d+)'\\);\"\\s*title=\"Close\""));
        assertFalse(reply, reply.contains("window-title"));

        // Each kind of window shows its own title and text and closes through its Close button.
        for (String kind : new String[] { "Info", "Warning", "Error" }) {
            reply = app.click(page, kind);
            assertTrue(reply, reply.contains("window-title\">" + kind + "<") && reply.contains(">" + kind + " text<"));
            reply = action(app, find(reply, "invokeAction\\('(\\d+)'\\);\"\\s*title=\"Close\""));
            assertFalse(reply, reply.contains("window-title"));
        }
        // Answering No leaves the windows screen region empty, so no window remains there.
        assertTrue(app.click(app.click(page, "Confirm"), "No").contains("screen-windows\"><![CDATA[]]>"));
        reply = app.click(app.click(page, "Confirm"), "Yes");
        assertTrue(reply, reply.contains(">Deleted<") && !reply.contains("window-title"));

        reply = app.click(page, "Dialog");
        // The prompt dialog's id is found by its escaped message, and the answer is posted as
        // esp_dialogAnswer.
        reply = app.post("event", "action", "id", find(reply, "<dialog id=\"(\\d+)\" type=\"prompt\" header=\"\" message=\"Your name &amp; town\\?\""),
                "esp_dialogAnswer", "Jan");
        assertTrue(reply, reply.contains(">Hello Jan<"));

        reply = app.click(page, "Message");
        // The exception thrown by the message action shows up in the message area, and Clear
        // empties that area again.
        assertTrue(reply, reply.contains("_message\">Be careful<"));
        reply = app.click(page, "Clear");
        assertTrue(reply, reply.contains("message-area-holder\"><![CDATA[]]>"));
    }

    @Test
    public void dialogWindowsCloseOnOk() throws Exception {
        WebApp app = new WebApp("forms");
        String page = screen(app, "Windows");
        String reply = app.click(app.click(page, "Warning"), "OK");
        // OK closes the warning without producing an error message.
        assertTrue(reply, reply.contains("screen-windows\"><![CDATA[]]>") && !reply.contains("error_message"));
    }
}
