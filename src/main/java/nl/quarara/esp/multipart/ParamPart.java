/*
 * A form field part whose text is read in full, in the request's encoding, as soon as the parser
 * creates it.
 */
package nl.quarara.esp.multipart;

import java.io.IOException;

import org.apache.commons.fileupload.FileItemStream;
import org.apache.commons.fileupload.util.Streams;

/**
 * A parameter part of a multipart/form-data request.
 */
public class ParamPart extends Part
{
  private final String value;

  ParamPart(FileItemStream item, String encoding) throws IOException
  {
    super(item);
    // Read now, because the streaming iterator closes this item's stream once the next part is
    // requested.
    value = Streams.asString(item.openStream(), encoding);
  }

  public boolean isParam()
  {
    return true;
  }

  public String getStringValue()
  {
    return value;
  }
}
