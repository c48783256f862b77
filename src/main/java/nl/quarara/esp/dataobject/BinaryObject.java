/*
 * Wraps a block of bytes as an HTTP response body, either shown inline or offered as a download,
 * so that a request cycle can answer with a file instead of a rendered page. A constructor reads
 * or takes the bytes, setters choose the file name, description and download mode, and fillStream
 * then writes headers and body to the response inherited from HttpDataObject. The gzip decision is
 * cached in the session, so it is made once per session. Methods for building a page's UI only log
 * an error, since a binary response has no screen.
 */
package nl.quarara.esp.dataobject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Collection;
import java.util.Locale;
import java.util.Map;

import nl.quarara.esp.helpers.ESPGZIPOutputStream;
import nl.quarara.esp.renderer.AjaxRenderer;
import nl.quarara.esp.uiobjects.Action;
import nl.quarara.esp.uiobjects.UIObject;
import nl.quarara.jeelog.Log;

import org.w3c.dom.DocumentFragment;

public class BinaryObject extends HttpDataObject {

    private static final long serialVersionUID = 1L;

    private static final String notImplemented = " not implemented in BinaryObject!!!";

    /**
     * MIME type strings that can be passed as the content type; some share a value, such as
     * TYPE_AU and TYPE_SND, or TYPE_MP1, TYPE_MP2 and TYPE_MP3.
     */
    public static final String TYPE_BIN = "application/octet-stream";

    public static final String TYPE_PDF = "application/pdf";

    public static final String TYPE_WORD = "application/msword";

    public static final String TYPE_POSTSCRIPT = "application/postscript";

    public static final String TYPE_EXCEL = "application/vnd.ms-excel";

    public static final String TYPE_XML = "text/xml";

    public static final String TYPE_TEXT = "text/plain";

    public static final String TYPE_CLASS = "application/java";

    public static final String TYPE_JAR = "application/x-java-archive";

    public static final String TYPE_ZIP = "application/zip";

    public static final String TYPE_GIF = "image/gif";

    public static final String TYPE_JPEG = "image/jpeg";

    public static final String TYPE_PNG = "image/png";

    public static final String TYPE_TIFF = "image/tiff";

    public static final String TYPE_BITMAP = "image/x-xbitmap";

    public static final String TYPE_AU = "audio/basic";

    public static final String TYPE_SND = "audio/basic";

    public static final String TYPE_AIFF = "audio/x-aiff";

    public static final String TYPE_MS_WINDOWS_SOUNDFILE = "audio/x-wav";

    public static final String TYPE_MIDI = "audio/midi";

    public static final String TYPE_MP1 = "audio/x-mpeg";

    public static final String TYPE_MP2 = "audio/x-mpeg";

    public static final String TYPE_MP3 = "audio/x-mpeg";

    public static final String TYPE_WAV = "audio/x-wav";

    public static final String TYPE_MPEG = "video/mpeg";

    public static final String TYPE_QUICKTIME = "video/quicktime";

    private byte[] bytes;

    private String contentType;

    /**
     * File name sent in Content-Disposition; fillStream falls back to "data" when it is null or
     * empty.
     */
    private String name;

    private String description;

    /**
     * True sends the bytes as a generic octet-stream attachment, false sends them inline with the
     * real content type.
     */
    private boolean openSaveAsDialog = false;

    /**
     * Kept so that setReadyState can pass the ready signal on to the object this one was built
     * from.
     */
    private DataObject wrappedDataObject;

    public BinaryObject(InputStream inputStream, String _contentType, DataObject object)
    {
        // If the stream cannot be read, getByteArray returns null, so the object is built with
        // null bytes.
        this(getByteArray(inputStream), _contentType, object);
    }

    public BinaryObject(byte[] _bytes, String _contentType, DataObject object)
    {
        super(object);
        bytes = _bytes;
        contentType = _contentType;
        wrappedDataObject = object;
        // When the wrapped object renders through an AjaxRenderer, the download mode is switched
        // on by default; noSaveAsDialog can still turn it off afterwards.
        if (object instanceof HTMLDataObject && ((HTMLDataObject) object).getRenderer() instanceof AjaxRenderer) {
            openSaveAsDialog = true;
        }
    }

    public byte[] getBytes()
    {
        return bytes;
    }

    public String getContentType()
    {
        return contentType;
    }

    /**
     * Set the file name
     */
    public void setName(String _name)
    {
        name = _name;
    }

    /**
     * Set a file name, and specify that a 'save as' dialog should open.
     */
    public void openSaveAsDialog(String _name)
    {
        openSaveAsDialog = true;
        name = _name;
    }

    /**
     * Specify that NO 'save as' dialog should open.
     */
    public void noSaveAsDialog()
    {
        openSaveAsDialog = false;
    }

    /**
     * Set description that will appear at 'Content-Description' http header.
     */
    public void setDescription(String _description)
    {
        description = _description;
    }

    public String getName()
    {
        return name;
    }

    public String getDescription()
    {
        return description;
    }

    public boolean getOpenSaveAsDialog()
    {
        return openSaveAsDialog;
    }

    /**
     * Fill the stream with the actual data.
     */
    public void fillStream() throws IOException
    {
        // Lets the client cache the response for three seconds only.
        response.setDateHeader("Expires", System.currentTimeMillis() + 3000);
        byte[] bytes = getBytes();
        String contentType = getContentType();
        boolean openSaveAsDialog = getOpenSaveAsDialog();
        String name = getName();
        if (name == null || name.equals(""))
            name = "data";
        // A name without a dot gets an extension from the content type; for example, a null name
        // with TYPE_PDF becomes "data.pdf".
        if (name.indexOf('.') < 0)
            name = name + getDefaultExtention();
        String description = getDescription();
        if (openSaveAsDialog) {
            // In download mode the real content type is replaced by application/octet-stream, and
            // the browser gets an attachment disposition.
            response.setContentType("application/octet-stream");
            response.setHeader("Content-Description", description == null ? "" : description);
            response.setHeader(
                "Content-Disposition",
                "attachment;filename=\"" + name + "\"");
        } else {
            // In inline mode this object is stored in the session under "PREVDO" before the inline
            // headers are set.
            request.getSession().setAttribute("PREVDO", this);
            response.setHeader("Content-Description", description == null ? "" : description);
            response.setHeader(
                "Content-Disposition",
                "inline;filename=\"" + name + "\"");
            response.setContentType(contentType);
        }
        // The first response in a session checks whether Accept-Encoding contains "gzip" and
        // stores "true" or "false". Later responses reuse that value without looking at their own
        // headers again.
        String encode = (String) getSessionAttribute("esp_encode_data");
        if (encode == null) {
            String encodings = request.getHeader("Accept-Encoding");
            if (encodings != null && encodings.indexOf("gzip") != -1)
                encode = "true";
            else
                encode = "false";
            setSessionAttribute("esp_encode_data", encode);
        }
        OutputStream out = response.getOutputStream();
        if (encode.equals("true")) {
            response.setHeader("Content-Encoding", "gzip");
            // The stream is wrapped in an ESPGZIPOutputStream, so the bytes written next are
            // compressed on the way out.
            out = new ESPGZIPOutputStream(out);
        }
        out.write(bytes);
        String persistenceFlag = request.getParameter("usePersistence");
        // Persistence is on unless the request parameter usePersistence is exactly "no"; a missing
        // parameter counts as on.
        final boolean usePersistence = persistenceFlag == null || !persistenceFlag.equals("no");
        if (usePersistence) {
            // When gzip is used the length is set to -1, because the compressed length is not the
            // array length. Otherwise it is the raw byte count.
            int size = out instanceof ESPGZIPOutputStream ? -1 : bytes.length;
            response.setContentLength(size);
        }
        out.close();
    }

    /**
     *
     * converts an inputstream to a byte array
     *
     * @return byte[] byte array of the inputstream
     */
    private static byte[] getByteArray(InputStream inputStream)
    {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(inputStream));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[96];
            int len;
            while ((len = in.read(buf, 0, buf.length)) != -1) {
                out.write(buf, 0, len);
            }
            byte[] rslt = out.toByteArray();
            in.close();
            out.close();
            return rslt;
        }
        catch (Exception e) {
            if (Log.debug()) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Has no UI objects to give; it logs an error and returns null. The UI methods below likewise
     * only log an error.
     */
    public Collection getUIObjects()
    {
        Log.error("getUIObjects() method " + notImplemented);
        return null;
    }

    public void addData(String key, String value)
    {
        Log.error("addData method " + notImplemented);
        return;
    }

    public void addData(DocumentFragment fragment)
    {
        Log.error("addData method " + notImplemented);
        return;
    }

    public void addUIObject(UIObject object)
    {
        Log.error("addUIObject method " + notImplemented);
    }

    public void setUIObject(Object object)
    {
        Log.error("addUIObject  method " + notImplemented);
    }

    public void translateUIObjects(Locale locale)
    {
        Log.error("translateUIObjects method " + notImplemented);
    }

    /**
     * Has no action, since a binary response is not produced by a screen component.
     */
    public Action getExecutedActionObject()
    {
        return null;
    }

    /**
     * Parameter map values are String arrays, so the first element is the answer. A missing
     * esp_dialogAnswer gives null.
     */
    public String getDialogAnswer()
    {
        Map parameters = getParameterMap();
        Object value = parameters.get("esp_dialogAnswer");
        if (value == null)
            return null;
        String[] values = (String[]) value;
        return values[0];
    }

    /**
     * Compares contentType with each literal in turn and returns the extension of the first match.
     * A null or unlisted type gives "", so the name stays without an extension. For example,
     * "image/png" gives ".png".
     */
    public String getDefaultExtention()
    {
        if ("audio/x-aiff".equals(contentType))
            return ".aif";
        if ("audio/basic".equals(contentType))
            return ".au";
        if ("application/octet-stream".equals(contentType))
            return ".bin";
        if ("image/x-xbitmap".equals(contentType))
            return ".bmp";
        if ("application/java".equals(contentType))
            return ".class";
        if ("application/vnd.ms-excel".equals(contentType))
            return ".xls";
        if ("image/gif".equals(contentType))
            return ".gif";
        if ("application/x-java-archive".equals(contentType))
            return ".jar";
        if ("image/jpeg".equals(contentType))
            return ".jpeg";
        if ("audio/midi".equals(contentType))
            return ".midi";
        if ("audio/x-mpeg".equals(contentType))
            return ".mpa";
        if ("audio/x-mpeg".equals(contentType))
            return ".mp2";
        if ("audio/x-mpeg".equals(contentType))
            return ".mp3";
        if ("video/mpeg".equals(contentType))
            return ".mpeg";
        if ("audio/x-wav".equals(contentType))
            return ".asf";
        if ("application/pdf".equals(contentType))
            return ".pdf";
        if ("image/png".equals(contentType))
            return ".png";
        if ("application/postscript".equals(contentType))
            return ".pdf";
        if ("video/quicktime".equals(contentType))
            return ".mov";
        if ("audio/basic".equals(contentType))
            return ".snd";
        if ("text/plain".equals(contentType))
            return ".txt";
        if ("image/tiff".equals(contentType))
            return ".tiff";
        if ("audio/x-wav".equals(contentType))
            return ".pdf";
        if ("application/msword".equals(contentType))
            return ".doc";
        if ("text/xml".equals(contentType))
            return ".xml";
        if ("application/zip".equals(contentType))
            return ".zip";
        return "";
    }

    /**
     * @return true if this binary object is a text-data type.
     */
    public boolean encodingAllowed()
    {
        return contentType.startsWith("text/") || contentType.equals(TYPE_WORD) || contentType.equals(TYPE_EXCEL);
    }

    /**
     * Left empty because a binary response has no screen to render.
     */
    public void updateScreen() throws Exception
    {
        //do nothing
    }

    /**
     * Only an HttpDataObject receives the signal; an HTMLDataObject passes it on to its renderer's
     * ready method.
     */
    public void setReadyState()
    {
        if (wrappedDataObject instanceof HttpDataObject) {
            ((HttpDataObject) wrappedDataObject).setReadyState();
        }
    }
}
